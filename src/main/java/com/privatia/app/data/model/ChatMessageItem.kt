/*
 * Serializable chat message; every field has a default, so decoding accepts absent keys, and type
 * falls back to TEXT.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageItem(
    val id: String = "",
    val content: String = "",
    val type: String? = "TEXT",
    val senderId: String? = null,
    val createdAt: String? = null
)
