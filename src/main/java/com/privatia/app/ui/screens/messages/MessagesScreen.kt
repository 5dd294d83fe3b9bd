/*
 * Shows either the conversation list or a single open chat, chosen by the `openId` state within
 * this one composable. Changing `openId` restarts an effect that reloads the list. For an open
 * chat, that effect also loads the messages and send permission, marks the chat read and asks the
 * caller to refresh the notification badges. Sending appends the message the repository returns.
 * When the permission forbids sending, the input is replaced by the rule text and an optional
 * action button whose code goes to `onChatBlocked`. All screen state lives in `remember`, and the
 * repository comes from the application instance.
 */
package com.privatia.app.ui.screens.messages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.ChatMessageItem
import com.privatia.app.data.model.ChatPermission
import com.privatia.app.data.model.ConversationItem
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The caller clears `initialConversationId` when `onInitialConsumed` runs. `unreadNotifications`
 * feeds the header badge, and `onToast` receives error text.
 */
@Composable
fun MessagesScreen(
    initialConversationId: String?,
    onInitialConsumed: () -> Unit,
    onOpenNotifications: () -> Unit,
    unreadNotifications: Int,
    onRefreshNotifications: () -> Unit,
    onChatBlocked: (String) -> Unit,
    onToast: (String) -> Unit,
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    var conversations by remember { mutableStateOf(emptyList<ConversationItem>()) }
    // null shows the list; any id shows that chat and keys the reload effect below.
    var openId by remember { mutableStateOf<String?>(null) }
    var messages by remember { mutableStateOf(emptyList<ChatMessageItem>()) }
    var permission by remember { mutableStateOf<ChatPermission?>(null) }
    var draft by remember { mutableStateOf("") }
    // Kept as a `MutableState` object instead of a delegated var, because the holder itself is
    // passed to `MessagesScreenItemContent`.
    val myUserId = remember { mutableStateOf<String?>(null) }

    // Runs once when the screen enters composition; until it finishes, `myUserId` stays null.
    LaunchedEffect(Unit) { myUserId.value = PrivaTiaApplication.instance.tokenStore.getUserId() }

    // The conversation handed over (e.g. from profile detail) opens directly, once.
    LaunchedEffect(initialConversationId) {
        // Keyed on the id, so a new non-null id from the caller opens that chat, while a null key
        // changes nothing.
        initialConversationId?.let {
            openId = it
            onInitialConsumed()
        }
    }

    // Reloads the list on every open and every return to it; an open conversation also loads its
    // messages, is marked read, and the badges are refreshed.
    LaunchedEffect(openId) {
        // Captured once so this run keeps working with one fixed id across its suspend calls.
        val id = openId
        // Clearing first means the previous chat's messages and permission never appear under the
        // new id while it loads. Returning to the list clears them as well.
        messages = emptyList()
        permission = null
        try {
            conversations = repo.conversations()
            if (id != null) {
                val page = repo.messagePage(id)
                messages = page.items
                // The page's own permission wins. If it is null, the list entry's permission is
                // used. If both are null, it stays null, which shows the input.
                permission = page.chatPermission ?: conversations.firstOrNull { it.id == id }?.chatPermission
                repo.markConversationRead(id)
                // Zeroes this conversation's unread count locally instead of fetching the list
                // again.
                conversations = conversations.map { if (it.id == id) it.copy(unreadCount = 0) else it }
                // Called after `markConversationRead`, so the refreshed summary is fetched after
                // the read has been recorded.
                onRefreshNotifications()
            }
        } catch (e: CancellationException) {
            // Opening or leaving a conversation replaced this load, which is no failure.
            throw e
        } catch (e: Exception) {
            // Any failure at any step shows one toast, and values assigned before it remain.
            // Example: the list loads but `messagePage` throws, so the list updates while the
            // messages stay empty.
            onToast(e.message ?: "消息加载失败")
        }
    }

    // Only while a chat is open, system back closes the chat instead of leaving the screen.
    BackHandler(enabled = openId != null) { openId = null }

    // Reads `openId` and `draft` at call time. The captured id is used even if the chat is closed
    // before the send completes.
    fun send() {
        val id = openId ?: return
        // Blank drafts are ignored, and text is trimmed before sending, e.g. "  hi " sends "hi".
        if (draft.isBlank()) return
        val text = draft.trim()
        // `rememberCoroutineScope` cancels this work when the screen leaves composition, not when
        // the chat closes.
        scope.launch {
            try {
                // The returned message is appended to whatever `messages` holds when the send
                // completes. The draft is cleared only on success, so a failed send keeps the
                // text.
                messages = messages + repo.sendMessage(id, text)
                draft = ""
            } catch (e: Exception) {
                onToast(e.message ?: "发送失败")
                // A refused send usually means the chat rules changed, so the permission is re-read.
                runCatching { repo.messagePage(id) }.getOrNull()?.chatPermission?.let { permission = it }
            }
        }
    }

    // Local copy so the chat branch can use the id as non-null.
    val id = openId
    if (id == null) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(ZhiaiColors.pageBackground),
            contentPadding = PaddingValues(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The page header with its notification badge is always the first item.
            item { ZhiaiPageHeader(notificationCount = unreadNotifications, onNotifications = onOpenNotifications) }
            // The empty hint is an extra item below the header; a failed or pending load also
            // shows it.
            if (conversations.isEmpty()) {
                item {
                    Text("暂无会话，去认识新朋友吧", Modifier.fillMaxWidth().padding(40.dp), color = ZhiaiColors.textTertiary, fontSize = 13.sp)
                }
            }
            // Keys let row state follow each conversation when the list reorders. `LazyColumn`
            // requires the keys to be unique.
            items(conversations, key = { it.id }) { item ->
                ConversationRow(item) { openId = item.id }
            }
        }
        // Returns early, so the chat UI below is composed only while an id is set.
        return
    }

    // Falls back to "聊天" when the list lacks this conversation or its title is null.
    val title = conversations.firstOrNull { it.id == id }?.title ?: "聊天"
    val listState = rememberLazyListState()
    // Keyed on the count, so each load or append jumps without animation to the last message. An
    // empty list leaves the position unchanged.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1)
    }
    Column(Modifier.fillMaxSize().background(ZhiaiColors.pageBackground)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { openId = null }) { Text("返回") }
            Text(title, Modifier.weight(1f), color = ZhiaiColors.textPrimary, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(16.dp, 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(messages.size, itemContent = MessagesScreenItemContent(messages, myUserId).content)
        }
        // Local copy so the null check holds. A null permission counts as allowed, so the input
        // shows while the chat loads.
        val current = permission
        if (current != null && !current.canSend) {
            Column(
                Modifier.fillMaxWidth().padding(16.dp).clip(RoundedCornerShape(18.dp)).background(Color.White).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A blank rule text falls back to a generic notice.
                Text(current.ruleText.ifBlank { "暂时无法发送消息" }, color = ZhiaiColors.textSecondary, fontSize = 13.sp)
                // The button appears only when `nextAction` is non-null, and the raw action code
                // is what goes to `onChatBlocked`.
                current.nextAction?.let { action ->
                    Box(
                        Modifier.clip(RoundedCornerShape(999.dp)).background(ZhiaiColors.primaryGradient)
                            .clickable { onChatBlocked(action) }
                            .padding(horizontal = 18.dp, vertical = 9.dp)
                    ) {
                        // Known codes get specific labels, and any other code shows "去处理".
                        Text(
                            when (action) {
                                "MEMBERSHIP" -> "开通会员"
                                "PROFILE" -> "完善资料"
                                "VERIFICATION" -> "去实名认证"
                                else -> "去处理"
                            },
                            color = Color.White, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        } else {
            Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // With `maxLines = 4`, the field grows to four lines and then scrolls inside
                // itself.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("说点什么…") },
                    maxLines = 4,
                    shape = RoundedCornerShape(20.dp)
                )
                Spacer(Modifier.size(8.dp))
                // The send pill has no disabled state; `send()` itself ignores blank drafts and
                // calls made with no open chat.
                Box(
                    Modifier.clip(RoundedCornerShape(999.dp)).background(ZhiaiColors.primaryGradient)
                        .clickable { send() }
                        .padding(horizontal = 18.dp, vertical = 12.dp)
                ) { Text("发送", color = Color.White, fontWeight = FontWeight.Bold) }
            }
        }
    }
}

/**
 * One list row: the avatar or an initial, then title and preview, then an unread badge when the
 * count is positive.
 */
@Composable
private fun ConversationRow(item: ConversationItem, onClick: () -> Unit) {
    Row(
        Modifier.padding(horizontal = 16.dp).fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null title becomes "会员", used for both the row text and the initial.
        val title = item.title ?: "会员"
        Box(Modifier.size(50.dp).clip(CircleShape).background(ZhiaiColors.lavender), contentAlignment = Alignment.Center) {
            // When the avatar URL is null or blank, the first character of the title is drawn
            // instead.
            if (!item.avatarUrl.isNullOrBlank()) {
                AsyncImage(model = item.avatarUrl, contentDescription = "${title}的照片", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Text(title.take(1), color = ZhiaiColors.purple, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.size(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, color = ZhiaiColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // With no preview, the row invites the user to say hello.
            Text(item.preview ?: "打个招呼吧", color = ZhiaiColors.textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A count of zero or less hides the badge; positive counts are drawn as-is inside the 22dp
        // circle.
        if (item.unreadCount > 0) {
            Box(Modifier.size(22.dp).clip(CircleShape).background(ZhiaiColors.error), contentAlignment = Alignment.Center) {
                Text(item.unreadCount.toString(), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * My messages align right on the gradient with white text, and others align left on white. The
 * 260dp width cap makes long text wrap.
 */
@Composable
internal fun MessageBubble(item: ChatMessageItem, isMine: Boolean) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start) {
        Text(
            item.content,
            Modifier.widthIn(max = 260.dp)
                .clip(RoundedCornerShape(18.dp))
                .then(if (isMine) Modifier.background(ZhiaiColors.primaryGradient) else Modifier.background(Color.White))
                .padding(horizontal = 14.dp, vertical = 10.dp),
            color = if (isMine) Color.White else ZhiaiColors.textPrimary,
            fontSize = 15.sp
        )
    }
}
