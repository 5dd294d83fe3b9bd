/*
 * Decoded user account: id and phone must be present, while missing role, profile, photos, tier
 * and verification records take their defaults.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthMeResponse(
    val id: String,
    val phone: String,
    val role: String = "USER",
    val profile: UserProfileDto? = null,
    val photos: List<UserPhotoDto>? = null,
    val membershipTier: String? = null,
    val verificationRecords: List<VerificationRecordDto> = emptyList(),
)
