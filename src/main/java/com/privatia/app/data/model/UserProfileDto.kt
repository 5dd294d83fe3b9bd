/*
 * Describes a user profile as a kotlinx.serialization data class, so it can be encoded to and
 * decoded from JSON.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so decoding accepts input missing any key; partnerExpectations is
 * kept as a raw JsonElement of any shape.
 */
@Serializable
data class UserProfileDto(
    val nickname: String = "",
    val gender: String? = null,
    val memberCategory: String? = null,
    val age: Int? = null,
    val birthday: String? = null,
    val city: String? = null,
    val district: String? = null,
    val completeness: Int? = null,
    val bio: String? = null,
    val occupation: String? = null,
    val education: String? = null,
    val height: Int? = null,
    val hometown: String? = null,
    val industry: String? = null,
    val incomeRange: String? = null,
    val maritalStatus: String? = null,
    val heartbeatSignal: String? = null,
    val interests: List<String> = emptyList(),
    val partnerExpectations: JsonElement? = null
)
