/*
 * Serializable snapshot of whether a user may send a chat message, with match, verification,
 * membership and free-message counts plus gate texts.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Fields missing from a decoded payload take these defaults: sending allowed, a free limit of 3,
 * none used, and no stranger count.
 */
@Serializable
data class ChatPermission(
    val isMatched: Boolean = false,
    val partnerHasReplied: Boolean = false,
    val canSend: Boolean = true,
    val remainingStrangerMessages: Int? = null,
    val isProfileComplete: Boolean = false,
    val isRealNameVerified: Boolean = false,
    val isMember: Boolean = false,
    val freeMessageLimit: Int = 3,
    val freeMessagesUsed: Int = 0,
    val remainingFreeMessages: Int = 0,
    val nextAction: String? = null,
    val gateReason: String? = null,
    val ruleText: String = ""
)
