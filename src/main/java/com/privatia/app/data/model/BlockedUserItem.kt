/*
 * Serializable entry holding a blocked conversation partner, with optional id and creation time.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BlockedUserItem(
    val id: String = "",
    val blocked: ConversationPartnerDto,
    val createdAt: String? = null
)
