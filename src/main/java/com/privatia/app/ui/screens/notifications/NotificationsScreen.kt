/*
 * Shows the user's notifications, loaded from the application-wide repository, and lets them open
 * one or mark all as read, with errors reported through onToast. NotificationsScreen keeps the
 * list and a loading flag in remembered state. A local suspend refresh fills the list on first
 * composition and again after mark-all-read. Tapping a row updates the server only when needed,
 * patches the local copy instead of reloading, notifies the parent, and then forwards any action
 * route. NotificationRow draws one item, and notificationIcon picks its icon from the type text.
 */
package com.privatia.app.ui.screens.notifications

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CardMembership
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.NotificationItem
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.launch

@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    onAction: (String) -> Unit,
    onStateChanged: () -> Unit,
    onToast: (String) -> Unit,
) {
    val repository = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<NotificationItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }

    // On success the whole list is replaced. On failure the previous list is kept and the error
    // message, or a fallback text, goes to onToast. The finally clears isLoading in both cases, so
    // the spinner shows only until the first attempt ends.
    suspend fun refresh() {
        try { items.value = repository.notifications().items }
        catch (error: Exception) { onToast(error.message ?: "通知加载失败") }
        finally { isLoading.value = false }
    }
    // The Unit key makes this first load run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { refresh() }

    Column(Modifier.fillMaxSize().background(ZhiaiColors.pageBackground)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("通知中心", Modifier.weight(1f), color = ZhiaiColors.textPrimary, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold)
            // The button exists only while at least one item has a null readAt, so it disappears
            // once a refresh returns every item as read.
            if (items.value.any { it.readAt == null }) {
                TextButton(onClick = {
                    scope.launch {
                        try {
                            // If this call throws, neither the reload nor onStateChanged runs.
                            // refresh catches its own errors, so onStateChanged still runs when
                            // only the reload fails.
                            repository.markAllNotificationsRead()
                            refresh()
                            onStateChanged()
                        } catch (error: Exception) {
                            onToast(error.message ?: "操作失败")
                        }
                    }
                }) { Text("全部已读") }
            }
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 8.dp),
            verticalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            // The spinner and the empty notice exclude each other. The item rows below are emitted
            // either way, and they are empty until the first load fills the list.
            if (isLoading.value) item { CircularProgressIndicator(Modifier.padding(40.dp)) }
            else if (items.value.isEmpty()) item { EmptyNotice("暂时没有新消息") }
            // Ids are used as lazy-list keys, so they must be unique within the list, or Compose
            // rejects the duplicate key.
            items(items.value, key = { it.id }) { item ->
                NotificationRow(item) {
                    scope.launch {
                        try {
                            // Only unread items reach the server. Tapping an already-read item
                            // skips straight to the local patch and navigation.
                            if (item.readAt == null) repository.markNotificationRead(item.id)
                            items.value = items.value.map {
                                // Only the nullness of readAt matters for display. It takes
                                // createdAt when present, or the literal "read" otherwise; for
                                // example, an item with a null createdAt gets readAt "read" and
                                // loses its unread styling.
                                if (it.id == item.id) it.copy(readAt = it.createdAt ?: "read") else it
                            }
                            onStateChanged()
                            // Navigation follows the server update, so if markNotificationRead
                            // throws, the route is not opened and only the toast appears.
                            item.actionRoute?.let { onAction(it) }
                        } catch (error: Exception) {
                            onToast(error.message ?: "状态更新失败")
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationRow(item: NotificationItem, onClick: () -> Unit) {
    // This flag drives the background alpha, the icon circle and tint, the pink dot and the footer
    // text.
    val unread = item.readAt == null
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(if (unread) Color.White else Color.White.copy(.72f))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier.size(46.dp).clip(CircleShape).background(if (unread) ZhiaiColors.purple.copy(.11f) else ZhiaiColors.bgPrimary),
            contentAlignment = Alignment.Center,
        ) {
            Icon(notificationIcon(item.type), null, tint = if (unread) ZhiaiColors.purple else ZhiaiColors.textTertiary)
        }
        Spacer(Modifier.size(11.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.title, Modifier.weight(1f), color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                if (unread) Box(Modifier.size(8.dp).clip(CircleShape).background(ZhiaiColors.pink))
            }
            Text(item.body, color = ZhiaiColors.textSecondary, fontSize = 12.sp, lineHeight = 18.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            // While an action is required and resolvedAt is still null, the pending hint replaces
            // the read or unread footer, whatever readAt says.
            if (item.requiresAction && item.resolvedAt == null) {
                Text("待处理 · 点击前往", color = ZhiaiColors.pink, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            } else {
                Text(if (unread) "点击查看" else "已读", color = ZhiaiColors.textTertiary, fontSize = 10.sp)
            }
        }
    }
}

/**
 * The checks run in order and the first match wins. For example, a type containing both CHAT and
 * LIKE gets the chat bubble. MATCH must equal the type exactly, while the others only need to
 * appear in it.
 */
private fun notificationIcon(type: String) = when {
    type.contains("CHAT") || type == "MATCH" -> Icons.Outlined.ChatBubbleOutline
    type.contains("LIKE") -> Icons.Outlined.FavoriteBorder
    type.contains("ACTIVITY") -> Icons.Outlined.CalendarMonth
    type.contains("VERIFICATION") -> Icons.Outlined.VerifiedUser
    type.contains("MEMBERSHIP") -> Icons.Outlined.CardMembership
    else -> Icons.Outlined.NotificationsNone
}

/**
 * Placeholder card, shown only when loading has finished and the list is empty.
 */
@Composable
private fun EmptyNotice(text: String) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Color.White).padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.Outlined.NotificationsNone, null, Modifier.size(36.dp), ZhiaiColors.purple)
        Text(text, color = ZhiaiColors.textSecondary, fontSize = 13.sp)
    }
}
