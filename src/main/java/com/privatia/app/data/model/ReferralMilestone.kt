/*
 * Serializable referral milestone record; every field has a default, so missing input fields
 * decode as zero or false.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralMilestone(
    val count: Int = 0,
    val totalDays: Int = 0,
    val completed: Boolean = false,
)
