/*
 * Models a remote user profile as a kotlinx.serialization class, keeping partnerExpectations as an
 * untyped JsonElement and nesting a RemoteUserAssetsDto under user.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so a missing key decodes to an empty string, an empty list, false
 * or null instead of failing. With default Json settings, an explicit null for a non-null field
 * such as userId still fails.
 */
@Serializable
data class RemoteProfileDto(
    val userId: String = "",
    val nickname: String = "",
    val gender: String? = null,
    val age: Int? = null,
    val height: Int? = null,
    val city: String? = null,
    val district: String? = null,
    val occupation: String? = null,
    val education: String? = null,
    val hometown: String? = null,
    val industry: String? = null,
    val incomeRange: String? = null,
    val maritalStatus: String? = null,
    val bio: String? = null,
    val heartbeatSignal: String? = null,
    val interests: List<String> = emptyList(),
    val partnerExpectations: JsonElement? = null,
    val completeness: Int? = null,
    val isOnline: Boolean = false,
    val recommendScore: Int? = null,
    val matchReasons: List<String> = emptyList(),
    val distanceLabel: String? = null,
    val user: RemoteUserAssetsDto? = null,
)
