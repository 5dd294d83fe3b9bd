package com.privatia.app.ui.screens.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.ChatMessageItem

/**
 * Keeps the state, not its value, so bubbles recompose when myUserId changes; index must be within
 * items.
 */
internal class MessagesScreenItemContent(
    private val items: List<ChatMessageItem>,
    private val myUserId: MutableState<String?>
) {
    // Item content for the message list: a bubble per message, marked as own when sent by the current user.
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = items[index]
        MessageBubble(item, item.senderId == myUserId.value)
    }
}
