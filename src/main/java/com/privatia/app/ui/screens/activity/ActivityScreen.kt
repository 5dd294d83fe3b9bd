/*
 * Renders the activity list page. On first composition it loads all activities and the user's
 * registrations from the shared repository, then filters them by the selected category chip. The
 * first match is drawn as a large featured card, the rest as keyed list cards, and an empty-state
 * card appears when nothing matches. Both card kinds call the local register function, which
 * updates the local lists after the repository call succeeds, so the buttons switch state without
 * a reload. Load and registration errors reach the user only through onToast.
 */
package com.privatia.app.ui.screens.activity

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.asDisplayPrice
import com.privatia.app.ui.components.ActivityCover
import com.privatia.app.ui.components.IosSectionHeader
import com.privatia.app.ui.components.StatusPill
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.components.GradientChipRow
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.launch

/**
 * Owns the page state (activities, selected chip label, registered ids) and passes plain values
 * and callbacks down to the stateless private composables below.
 */
@Composable
fun ActivityScreen(onOpenActivity: (ActivityItem) -> Unit, onOpenNotifications: () -> Unit, notificationCount: Int, onToast:(String) -> Unit) {
    // Taken from the application singleton on every recomposition rather than remembered, so it is
    // not tied to this composable's lifetime.
    val repo = PrivaTiaApplication.instance.repository
    // Stays empty until the LaunchedEffect load finishes, so the empty-state card is what shows
    // while loading.
    var activities by remember { mutableStateOf(emptyList<ActivityItem>()) }
    // Holds a chip label, not a backend category code. The default equals the first chip, which
    // the filter's else branch treats as "show everything".
    var category by remember { mutableStateOf("全部") }
    // Membership in this set is the only thing that disables a card's register button and changes
    // its label.
    var registeredIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    val scope = rememberCoroutineScope()

    // State changes only after registerActivity returns without throwing. The local count goes up
    // by one, with null counted as 0, so null becomes 1 and 5 becomes 6. This mirrors the server
    // count without refetching it.
    fun register(item: ActivityItem) {
        scope.launch {
            try {
                val result = repo.registerActivity(item.id)
                registeredIds = registeredIds + item.id
                activities = activities.map {
                    if (it.id == item.id) it.copy(registeredCount = (it.registeredCount ?: 0) + 1) else it
                }
                // A non-blank server message wins. Otherwise needPayment chooses between the
                // pending-confirmation text and a success text that includes the activity title.
                onToast(result.message.ifBlank {
                    if (result.needPayment) {
                        "报名申请已提交，请按活动说明完成确认"
                    } else {
                        "报名成功：${item.title}"
                    }
                })
            } catch (e: Exception) {
                // Falls back to a generic failure text when the exception has no message.
                onToast(e.message ?: "报名失败")
            }
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition. Activities are
    // assigned before registrations are fetched. If the second call fails, the list still shows
    // with no ids marked as registered, and the single catch reports whichever call failed.
    LaunchedEffect(Unit) {
        try {
            activities = repo.activities()
            // Only the nested activity id of each registration is kept, because cards look up
            // membership by activity id.
            registeredIds = repo.myActivityRegistrations().map { it.activity.id }.toSet()
        } catch (e: Exception) {
            onToast(e.message ?: "活动加载失败")
        }
    }

    // Recomputed on every recomposition. A label matches either a backend category code or title
    // keywords, so one SOCIAL item appears under both the second and third social-style chips. Any
    // label not listed falls to else and keeps every item.
    val filtered = activities.filter {
        when (category) {
            "户外" -> it.category == "OUTDOOR" || it.title.contains("徒步")
            "轻社交" -> it.category == "SOCIAL" || it.title.contains("咖啡") || it.title.contains("桌游")
            "联谊" -> it.category == "SOCIAL" || it.title.contains("联谊")
            else -> true
        }
    }

    // 单 LazyColumn：header / category / featured / list / empty 全部 item
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Header and chips are LazyColumn items, so they scroll away with the list instead of
        // staying pinned.
        item { ActivityTopBar(notificationCount, onOpenNotifications) }
        // Writing category triggers recomposition, which reruns the filter above.
        item { CategoryChips(category) { category = it } }
        // The featured card always shows the first filtered item and exists only when at least one
        // item matches.
        filtered.firstOrNull()?.let { featured ->
            item {
                FeaturedActivityCard(featured, featured.id in registeredIds, { onOpenActivity(featured) }) { register(featured) }
            }
        }
        // drop(1) keeps the featured item from being repeated. Ids must be unique within the list,
        // because LazyColumn rejects duplicate keys.
        if (filtered.size > 1) {
            val listItems = filtered.drop(1)
            items(listItems, key = { it.id }) { activity ->
                ActivityListCard(activity, activity.id in registeredIds, { onOpenActivity(activity) }) { register(activity) }
            }
        }
        // Shown when there are zero matches, which includes the time before loading completes.
        if (filtered.isEmpty()) {
            item { EmptyActivityState() }
        }
    }
}

/**
 * Width is split by weights 1.08 and 0.92, about 54% text column and 46% cover. Clipping comes
 * before clickable so the ripple follows the rounded corners.
 */
@Composable
private fun FeaturedActivityCard(item: ActivityItem, isRegistered: Boolean, onOpen: () -> Unit, onRegister: () -> Unit) {
    Row(
        Modifier.padding(horizontal = 16.dp).fillMaxWidth().height(190.dp).clip(RoundedCornerShape(25.dp)).clickable(onClick = onOpen).background(Color.White).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1.08f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text("本周热门活动", color = Color(0xFFFF6B2D), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(item.title, color = ZhiaiColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2)
            Text(item.subtitle ?: "在真实场景里，遇见同频的 TA", color = ZhiaiColors.textSecondary, fontSize = 12.sp, maxLines = 2)
            // A null registeredCount is shown as 0.
            Text("${item.registeredCount ?: 0} 人已报名", color = ZhiaiColors.textTertiary, fontSize = 11.sp)
            // Once registered, the button gets a flat grey fill in place of the gradient, and its
            // click is disabled so the same card cannot register again.
            Box(
                Modifier.clip(RoundedCornerShape(999.dp))
                    .background(if (isRegistered) SolidColor(ZhiaiColors.textTertiary) else ZhiaiColors.primaryGradient)
                    .clickable(enabled = !isRegistered, onClick = onRegister)
                    .padding(horizontal = 18.dp, vertical = 9.dp)
            ) {
                Text(if (isRegistered) "已报名" else "立即报名", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.width(10.dp))
        // 158dp fits inside the fixed 190dp card minus 14dp padding on top and bottom, which
        // leaves 162dp.
        ActivityCover(item, Modifier.weight(0.92f).height(158.dp).clip(RoundedCornerShape(19.dp)))
    }
}

/**
 * A compact row card. A cover with a status pill on the left, and a column on the right with
 * title, verification note, time, place, count, price and register button.
 */
@Composable
private fun ActivityListCard(item: ActivityItem, isRegistered: Boolean, onOpen: () -> Unit, onRegister: () -> Unit) {
    Row(
        Modifier.padding(horizontal = 16.dp).fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White)
            .clickable(onClick = onOpen)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box {
            ActivityCover(item, Modifier.size(120.dp, 142.dp).clip(RoundedCornerShape(17.dp)))
            // Box stacks children, so the pill is drawn over the cover's top-start corner, inset
            // by 8dp.
            StatusPill(if (isRegistered) "已报名" else "报名中", if (isRegistered) Color(0xFF2BCB8E) else ZhiaiColors.pink, Modifier.padding(8.dp))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.title, Modifier.weight(1f), color = ZhiaiColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Icon(Icons.Outlined.FavoriteBorder, "收藏", Modifier.size(21.dp), tint = ZhiaiColors.textTertiary)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Verified, null, Modifier.size(15.dp), tint = Color(0xFF2BCB8E))
                Text(" 实名认证可报", color = Color(0xFF2BCB8E), fontSize = 10.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.CalendarMonth, null, Modifier.size(15.dp), tint = ZhiaiColors.textTertiary)
                // Keeps the first 16 characters of an ISO-style timestamp (date plus hours and
                // minutes) and swaps the 'T' for a space. A null startTime shows a fixed
                // placeholder instead.
                Text(" ${item.startTime?.take(16)?.replace('T', ' ') ?: "本周末 14:00"}", color = ZhiaiColors.textSecondary, fontSize = 10.sp, maxLines = 1)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.LocationOn, null, Modifier.size(15.dp), tint = ZhiaiColors.textTertiary)
                // listOfNotNull drops missing parts. When both are null the result is just the
                // leading space, which counts as blank, so ifBlank swaps in the fallback place
                // name.
                Text(" ${listOfNotNull(item.district, item.location).joinToString(" · ")}".ifBlank { " 长沙" }, color = ZhiaiColors.textSecondary, fontSize = 10.sp, maxLines = 1)
            }
            Text("${item.registeredCount ?: 0}人已报名 · 名额有限", color = ZhiaiColors.textTertiary, fontSize = 10.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Free versus paid is decided on the formatted price string. Only an exact "0"
                // shows the free label, and anything else is prefixed with the yuan sign.
                Text(if (item.price.asDisplayPrice() == "0") "免费" else "¥${item.price.asDisplayPrice()}", color = ZhiaiColors.pink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                Box(
                    Modifier.clip(RoundedCornerShape(999.dp))
                        .background(if (isRegistered) SolidColor(ZhiaiColors.textTertiary) else ZhiaiColors.primaryGradient)
                        .clickable(enabled = !isRegistered, onClick = onRegister)
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) { Text(if (isRegistered) "已报名" else "去报名", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            }
        }
    }
}

/**
 * Stacks the shared page header, with its notification badge count and tap callback, above the
 * section title.
 */
@Composable
private fun ActivityTopBar(notificationCount: Int, onOpenNotifications: () -> Unit) {
    Column {
        ZhiaiPageHeader(notificationCount = notificationCount, onNotifications = onOpenNotifications)
        IosSectionHeader("同城活动", "线下见面，遇见同频的 TA", modifier = Modifier.padding(horizontal = 16.dp))
    }
}

/**
 * The list order is the on-screen chip order. Its first entry must stay equal to the screen's
 * default category.
 */
@Composable
private fun CategoryChips(category: String, onSelect: (String) -> Unit) {
    // The labels are the ones the list filter reads.
    GradientChipRow(listOf("全部", "户外", "轻社交", "联谊"), category, onSelect)
}

/**
 * Static card with no actions, shown by ActivityScreen whenever the filtered list is empty.
 */
@Composable
private fun EmptyActivityState() {
    Column(
        Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Color.White).padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(Icons.Outlined.CalendarMonth, null, Modifier.size(36.dp), tint = ZhiaiColors.purple)
        Text("暂时没有这类活动", color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
        Text("换个分类看看，新活动上线会通知你", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
    }
}
