/*
 * Serializable record with an id, view count, optional last-view time and a viewer; missing id,
 * viewCount or lastViewedAt decode to defaults, but viewer is required.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VisitorItem(
    val id: String = "",
    val viewCount: Int = 0,
    val lastViewedAt: String? = null,
    val viewer: ConversationPartnerDto
)
