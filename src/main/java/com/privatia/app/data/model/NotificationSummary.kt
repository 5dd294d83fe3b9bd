/*
 * Unread counters sent by the server; a missing field decodes as zero.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationSummary(
    val totalUnread: Int = 0,
    val unreadMessages: Int = 0,
)
