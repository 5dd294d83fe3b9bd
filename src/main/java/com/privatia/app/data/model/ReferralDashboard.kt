/*
 * Holds a user's referral summary as a serializable value; every field has a default, so decoding
 * a payload that lacks a key still succeeds.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Only nextMilestone and invitedBy default to null; the other fields default to empty or zero.
 */
@Serializable
data class ReferralDashboard(
    val inviteCode: String = "",
    val inviteLink: String = "",
    val totalInvites: Int = 0,
    val pendingInvites: Int = 0,
    val qualifiedInvites: Int = 0,
    val rewardDays: Int = 0,
    val nextMilestone: ReferralMilestone? = null,
    val milestones: List<ReferralMilestone> = emptyList(),
    val invitedBy: String? = null
)
