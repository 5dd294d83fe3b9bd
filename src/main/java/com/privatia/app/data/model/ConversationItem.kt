/*
 * Holds one conversation decoded with kotlinx.serialization and derives its title, preview and
 * avatar from the partner and last message.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode to empty or null values instead of failing.
 */
@Serializable
data class ConversationItem(
    val conversationId: String = "",
    val unreadCount: Int = 0,
    val partner: ConversationPartnerDto? = null,
    val lastMessage: ChatMessageItem? = null,
    val updatedAt: String? = null,
    val chatPermission: ChatPermission? = null,
) {
    val id: String
        get() = conversationId

    /**
     * Falls back to the partner id when there is no nickname.
     */
    val title: String?
        get() = partner?.profile?.nickname ?: partner?.id

    val preview: String?
        get() = lastMessage?.content

    // Prefers the primary photo, falls back to the first one.
    val avatarUrl: String?
        get() {
            val primary = partner?.photos?.firstOrNull { it.isPrimary == true }?.url
            // When resolveMediaUrl gives null for the primary URL, the first photo's URL is tried
            // instead.
            return resolveMediaUrl(primary) ?: resolveMediaUrl(partner?.photos?.firstOrNull()?.url)
        }
}
