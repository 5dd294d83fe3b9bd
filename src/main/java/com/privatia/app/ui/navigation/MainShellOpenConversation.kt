/*
 * Goes to a conversation in three writes to shared Compose state: it records the conversation id,
 * closes any open overlay, and switches to the Messages tab.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellOpenConversation(
    private val initialConversationId: MutableState<String?>,
    private val overlay: MutableState<Overlay>,
    private val tab: MutableState<MainTab>,
) : (String) -> Unit {
    override fun invoke(conversationId: String) {
        initialConversationId.value = conversationId
        overlay.value = Overlay.None
        tab.value = MainTab.Messages
    }
}
