/*
 * Decodes a like result; absent fields fall back to false or null.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LikeResponse(
    val isMatched: Boolean = false,
    val matchId: String? = null,
    val conversationId: String? = null
)
