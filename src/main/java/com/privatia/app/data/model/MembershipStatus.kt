package com.privatia.app.data.model

import kotlinx.serialization.Serializable

// Membership status
@Serializable
data class MembershipStatus(
    val tier: String = "FREE",
    val isMember: Boolean = false,
    val latestApplication: MembershipApplication? = null
)
