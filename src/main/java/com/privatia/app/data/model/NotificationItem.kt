/*
 * Holds one notification as a serializable value where every field has a default, so decoding a
 * payload that lacks any key still builds an item.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Timestamps stay as nullable strings that are never parsed here, and a missing type falls back to
 * "SYSTEM".
 */
@Serializable
data class NotificationItem(
    val id: String = "",
    val type: String = "SYSTEM",
    val title: String = "",
    val body: String = "",
    val entityType: String? = null,
    val entityId: String? = null,
    val actionRoute: String? = null,
    val requiresAction: Boolean = false,
    val readAt: String? = null,
    val resolvedAt: String? = null,
    val createdAt: String? = null,
    val unreadCount: Int = 0
)
