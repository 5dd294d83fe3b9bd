/*
 * Serializable profile-completeness and real-name-verification state; every property has a
 * default, so fields absent from input still decode.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Defaults describe an empty, unverified profile: completeness 0 and realNameStatus NOT_STARTED.
 */
@Serializable
data class ProfileReadiness(
    val completeness: Int = 0,
    val missingFields: List<MissingProfileField> = emptyList(),
    val isProfileComplete: Boolean = false,
    val realNameStatus: String = "NOT_STARTED",
    val realNameRejectReason: String? = null,
    val isRealNameVerified: Boolean = false,
    val canJoinVerifiedActivities: Boolean = false,
)
