/*
 * Serializable payload where content is required and type defaults to TEXT.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageRequest(
    val type: String = "TEXT",
    val content: String
)
