/*
 * Holds one user's card data as plain values, with no serialization annotation;
 * partnerExpectations stays a raw JSON element, not a typed object.
 */
package com.privatia.app.data.model

import kotlinx.serialization.json.JsonElement

/**
 * The last nine parameters default to null or an empty list, so callers may leave them out.
 */
data class UserCardUi(
    val id: String,
    val nickname: String,
    val gender: String?,
    val age: Int?,
    val height: Int?,
    val city: String?,
    val district: String?,
    val occupation: String?,
    val education: String?,
    val bio: String?,
    val avatarUrl: String?,
    val isOnline: Boolean,
    val completeness: Int?,
    val hometown: String? = null,
    val industry: String? = null,
    val incomeRange: String? = null,
    val maritalStatus: String? = null,
    val heartbeatSignal: String? = null,
    val interests: List<String> = emptyList(),
    val partnerExpectations: JsonElement? = null,
    val matchReasons: List<String> = emptyList(),
    val recommendScore: Int? = null,
)
