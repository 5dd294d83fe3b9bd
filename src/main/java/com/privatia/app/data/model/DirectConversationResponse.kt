/*
 * Serializable reply carrying a conversation id and an optional chat permission.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DirectConversationResponse(
    val conversationId: String = "",
    val chatPermission: ChatPermission? = null
)
