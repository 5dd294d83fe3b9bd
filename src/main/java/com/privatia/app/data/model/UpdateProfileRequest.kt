package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a request may carry only the fields it changes.
 */
@Serializable
data class UpdateProfileRequest(
    val nickname: String? = null,
    val gender: String? = null,
    val memberCategory: String? = null,
    val birthday: String? = null,
    val height: Int? = null,
    val city: String? = null,
    val district: String? = null,
    val hometown: String? = null,
    val education: String? = null,
    val occupation: String? = null,
    val industry: String? = null,
    val incomeRange: String? = null,
    val maritalStatus: String? = null,
    val bio: String? = null,
    val heartbeatSignal: String? = null,
    val interests: List<String>? = null,
    val schedule: Map<String, String>? = null,
)
