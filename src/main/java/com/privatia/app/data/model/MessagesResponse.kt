/*
 * Serializable holder for chat message items with an optional cursor and permission; absent JSON
 * keys decode to an empty list or null.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MessagesResponse(
    val items: List<ChatMessageItem> = emptyList(),
    val nextCursor: String? = null,
    val chatPermission: ChatPermission? = null,
)
