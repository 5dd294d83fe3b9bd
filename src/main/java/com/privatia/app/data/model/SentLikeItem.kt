/*
 * Serializable record of a sent like: the recipient is required; the id may be omitted.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SentLikeItem(
    val id: String = "",
    val toUser: ConversationPartnerDto,
)
