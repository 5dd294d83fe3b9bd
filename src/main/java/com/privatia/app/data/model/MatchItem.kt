/*
 * Serializable match record; when decoding, only partner is required and a missing matchId becomes
 * empty.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MatchItem(
    val matchId: String = "",
    val partner: ConversationPartnerDto
)
