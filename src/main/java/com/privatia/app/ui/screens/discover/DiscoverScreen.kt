/*
 * Shows a discovery feed. It loads recommended users for the selected tab from the application
 * repository, filters them locally by a search query, and lays the result out in one LazyColumn:
 * top bar, search field, tabs, optional filter banner, a featured card with actions, and a grid.
 * Changing selectedTab restarts the loading effect, while typing only refilters the users already
 * loaded. Likes run repository.likeUser in a coroutine and, on success, add the id to likedUserIds,
 * which both the card and the action row read. DiscoverFeatureCard draws the photo-backed card for
 * the first filtered user.
 */
package com.privatia.app.ui.screens.discover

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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.PersonSearch
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.toUi
import com.privatia.app.ui.components.IosSectionHeader
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.components.StatusPill
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.components.GradientChipRow
import com.privatia.app.ui.components.zhiaiTextFieldColors
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Holds all discovery state itself. Callers supply navigation callbacks and the badge count, and
 * onToast receives both success messages and error text.
 */
@Composable
fun DiscoverScreen(
    onOpenProfile: (UserCardUi) -> Unit,
    onOpenMessages: () -> Unit,
    onOpenNotifications: () -> Unit,
    notificationCount: Int,
    onToast: (String) -> Unit
) {
    // The repository comes from the application singleton and is shared by both effects and by the
    // like handlers.
    val repository = PrivaTiaApplication.instance.repository
    // This scope is tied to the composition, so like requests launched from taps are cancelled
    // when the screen leaves it.
    val scope = rememberCoroutineScope()

    // Replaced as a whole on each tab load, and cleared to empty when a load fails.
    var users by remember { mutableStateOf<List<UserCardUi>>(emptyList()) }
    // Starts true so the empty state cannot appear before the first load finishes.
    var loading by remember { mutableStateOf(true) }
    // This is both the loading effect's key and the search placeholder. The initial value is
    // unlisted in the scene mapping, so it resolves to "recommend".
    var selectedTab by remember { mutableStateOf("推荐") }
    var query by remember { mutableStateOf("") }
    var filterLabel by remember { mutableStateOf("") }
    // Null means the page named no required field. It is passed to both the banner and the empty
    // state.
    var requiredProfileField by remember { mutableStateOf<String?>(null) }
    // Seeded from sentLikes and grown after each successful like. Nothing in this screen removes
    // ids from it.
    val likedUserIdsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    var likedUserIds by likedUserIdsState

    // Keyed on Unit, so it runs once when the screen enters composition. A failure is swallowed
    // and leaves the set empty.
    LaunchedEffect(Unit) {
        runCatching { repository.sentLikes().map { it.toUser.id }.toSet() }.onSuccess {
            // Added to the set, so a like made while this loads is not undone.
            likedUserIds = likedUserIds + it
        }
    }

    // Re-runs on every tab change, cancelling a request still in flight for the previous tab.
    LaunchedEffect(selectedTab) {
        // The previous tab's users stay on screen while loading, but the empty state stays hidden.
        loading = true
        try {
            // For example, "工作圈" maps to "work", and any other label, including the initial one,
            // falls to "recommend".
            val scene = when (selectedTab) {
                "附近" -> "nearby"
                "工作圈" -> "work"
                "作息匹配" -> "schedule"
                else -> "recommend"
            }
            val page = repository.recommendationPage(scene)
            users = page.items.map { it.toUi() }
            // A null label becomes an empty string, which hides the filter banner.
            filterLabel = page.filterLabel.orEmpty()
            requiredProfileField = page.requiredProfileField
        } catch (error: CancellationException) {
            // A newer tab's load replaced this one, which is no failure.
            throw error
        } catch (error: Exception) {
            // All three page fields reset so nothing from an earlier tab lingers. The error
            // message, or a fallback, goes to onToast.
            users = emptyList()
            filterLabel = ""
            requiredProfileField = null
            onToast(error.message ?: "推荐加载失败")
        } finally {
            // Runs on both paths, so the empty state can show after either success or failure.
            loading = false
        }
    }

    // Recomputed on every recomposition. A blank query keeps everyone, and nullable fields use ==
    // true so a null never matches. A query that appears only in a user's district still keeps
    // that user.
    val filtered = users.filter {
        query.isBlank() ||
            it.nickname.contains(query, ignoreCase = true) ||
            it.occupation?.contains(query, ignoreCase = true) == true ||
            it.district?.contains(query, ignoreCase = true) == true
    }
    val featured = filtered.firstOrNull()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            DiscoverTopBar(
                notificationCount = notificationCount,
                onOpenNotifications = onOpenNotifications,
            )
        }
        item {
            DiscoverSearchBar(
                query = query,
                placeholder = selectedTab,
                onQueryChange = { query = it },
            )
        }
        item {
            DiscoverTabs(
                selected = selectedTab,
                onSelected = { selectedTab = it },
            )
        }
        // suggestionCount is the filtered size, so it also reflects the search query, not just the
        // loaded page.
        if (filterLabel.isNotBlank()) {
            item {
                DiscoverFilterBanner(
                    filterLabel = filterLabel,
                    requiredProfileField = requiredProfileField,
                    suggestionCount = filtered.size,
                )
            }
        }
        // The card and action row appear only when at least one user passes the filter.
        if (featured != null) {
            item {
                DiscoverFeatureCard(
                    user = featured,
                    isLiked = featured.id in likedUserIds,
                    onOpen = { onOpenProfile(featured) },
                    onLike = DiscoverLikeAction(featured, onToast, scope, likedUserIdsState, repository, onOpenMessages)
                )
            }
            // This uses the same like handling and reads the same likedUserIds as the card, so a
            // like from either control updates both.
            item {
                FeaturedUserActions(
                    user = featured,
                    liked = featured.id in likedUserIds,
                    onMessage = onOpenMessages,
                    onShareLocation = { onToast("${featured.nickname} 位置已共享") },
                    onLike = DiscoverLikeAction(featured, onToast, scope, likedUserIdsState, repository, onOpenMessages)
                )
            }
        }
        // The loading check stops the empty state flashing during a tab switch.
        if (!loading && filtered.isEmpty()) {
            item { DiscoverEmptyState(requiredProfileField = requiredProfileField) }
        }
        // The grid receives the whole filtered list, featured user included. With one user only
        // the card shows; with three, the card plus a grid of all three.
        if (filtered.size > 1) {
            item { DiscoverSectionHeader() }
            item {
                DiscoverGrid(
                    users = filtered,
                    onOpenProfile = onOpenProfile,
                )
            }
        }
    }
}

/**
 * Draws a fixed-height rounded card: the photo fills it, a gradient darkens the lower part, pills
 * sit in the top corners, the like button sits bottom-end and text sits bottom-start. A tap
 * anywhere except the like button calls onOpen.
 */
@Composable
internal fun DiscoverFeatureCard(
    user: UserCardUi,
    isLiked: Boolean,
    onOpen: () -> Unit,
    onLike: () -> Unit
) {
    // Clip comes before clickable, so the touch ripple stays inside the rounded corners.
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(410.dp)
            .clip(RoundedCornerShape(25.dp))
            .clickable(onClick = onOpen)
    ) {
        ProfilePhoto(user, Modifier.fillMaxSize())
        // The three stops are evenly spaced, so the top half stays clear and only the lower half
        // darkens toward the bottom, behind the white text.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Transparent,
                            Color(0xD4241429)
                        )
                    )
                )
        )
        StatusPill("实名认证", Color(0xFFFF7A3D), Modifier.align(Alignment.TopStart).padding(15.dp))
        StatusPill("1/5", Color.White.copy(alpha = 0.95f), Modifier.align(Alignment.TopEnd).padding(15.dp))
        // This child's own clickable consumes its taps, so liking does not also open the profile.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .size(45.dp)
                .clip(CircleShape)
                .background(if (isLiked) ZhiaiColors.softPink else Color.White.copy(alpha = 0.22f))
                .clickable(onClick = onLike),
            contentAlignment = Alignment.Center
        ) {
            // The content description switches with the liked state for accessibility.
            Icon(
                Icons.Outlined.Favorite,
                if (isLiked) "已心动" else "心动",
                tint = if (isLiked) ZhiaiColors.pink else Color.White
            )
        }
        // The end insets total 72dp, clearing the 45dp like button plus its 16dp margin (61dp).
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(18.dp)
                .padding(end = 54.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(user.nickname, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                Spacer(Modifier.width(6.dp))
                Icon(Icons.Outlined.VerifiedUser, null, modifier = Modifier.size(21.dp), tint = ZhiaiColors.pink)
                // The age is appended only when present.
                user.age?.let { Text("  ${it}岁", color = Color.White.copy(alpha = 0.9f), fontSize = 15.sp) }
            }
            // Only non-null parts are joined, with district preferred over city. For example,
            // height 170 with a null district gives "170cm · " plus the city. If every part is
            // null, the text is empty.
            Text(
                listOfNotNull(
                    user.height?.let { "${it}cm" },
                    user.district ?: user.city,
                    user.occupation
                ).joinToString(" · "),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 13.sp,
                maxLines = 1
            )
            // A fixed fallback line is shown when bio is null.
            Text(user.bio ?: "理想一年内结婚", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp, maxLines = 2)
            // The reasons line is omitted entirely when the list is empty.
            if (user.matchReasons.isNotEmpty()) {
                Text(
                    text = user.matchReasons.joinToString(" · "),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                StatusPill("长沙本地", Color.White.copy(alpha = 0.95f))
                StatusPill("认真交友", Color.White.copy(alpha = 0.95f))
            }
        }
    }
}

@Composable
private fun DiscoverTopBar(notificationCount: Int, onOpenNotifications: () -> Unit) {
    Column {
        ZhiaiPageHeader(notificationCount = notificationCount, onNotifications = onOpenNotifications)
        IosSectionHeader("发现心动", "实名认证的本地单身，慢慢认识", modifier = Modifier.padding(horizontal = 16.dp))
    }
}

/**
 * The placeholder text and the search icon are the shared lambdas, so the selected tab passed as
 * placeholder is not drawn.
 */
@Composable
@Suppress("UNUSED_PARAMETER")
private fun DiscoverSearchBar(query: String, placeholder: String, onQueryChange: (String) -> Unit) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
        placeholder = ComposableSingletonsDiscoverScreenKt.searchPlaceholder,
        leadingIcon = ComposableSingletonsDiscoverScreenKt.searchLeadingIcon,
        singleLine = true,
        shape = RoundedCornerShape(999.dp),
        colors = zhiaiTextFieldColors(),
    )
}

@Composable
private fun DiscoverTabs(selected: String, onSelected: (String) -> Unit) {
    // The labels are the ones the loading effect maps to modes.
    GradientChipRow(listOf("推荐", "附近", "工作圈", "作息匹配"), selected, onSelected)
}

/**
 * The page's filter label with the count left after the search; a field the member's profile still
 * lacks for this mode is named below it.
 */
@Composable
private fun DiscoverFilterBanner(filterLabel: String, requiredProfileField: String?, suggestionCount: Int) {
    Row(
        Modifier.padding(horizontal = 16.dp).fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(ZhiaiColors.lavender)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.FilterAlt, null, Modifier.size(22.dp), tint = ZhiaiColors.purple)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(filterLabel, color = ZhiaiColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("$suggestionCount 位符合条件", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
            if (requiredProfileField != null) {
                Text("需完善资料：$requiredProfileField", color = ZhiaiColors.pink, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Message, location and like under the featured card. The icons carry no description, so the
 * card's heart stays the only one described as 心动.
 */
@Composable
private fun FeaturedUserActions(
    user: UserCardUi,
    liked: Boolean,
    onMessage: () -> Unit,
    onShareLocation: () -> Unit,
    onLike: () -> Unit
) {
    Row(Modifier.padding(horizontal = 16.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        FeaturedActionButton(Icons.Outlined.ChatBubbleOutline, "私聊", ZhiaiColors.purple, onMessage, Modifier.weight(1f))
        FeaturedActionButton(Icons.Outlined.LocationOn, user.district ?: user.city ?: "位置", ZhiaiColors.textSecondary, onShareLocation, Modifier.weight(1f))
        FeaturedActionButton(Icons.Outlined.Favorite, if (liked) "已心动" else "心动", ZhiaiColors.pink, onLike, Modifier.weight(1f))
    }
}

@Composable
private fun FeaturedActionButton(icon: ImageVector, label: String, tint: Color, onClick: () -> Unit, modifier: Modifier) {
    Row(
        modifier.clip(RoundedCornerShape(999.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(18.dp), tint = tint)
        Spacer(Modifier.width(5.dp))
        Text(label, color = tint, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
private fun DiscoverEmptyState(requiredProfileField: String?) {
    Column(
        Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Color.White).padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(Icons.Outlined.PersonSearch, null, Modifier.size(36.dp), tint = ZhiaiColors.purple)
        Text("暂时没有合适的人", color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
        Text(
            if (requiredProfileField != null) "完善「$requiredProfileField」后再来看看" else "换个标签或搜索词试试",
            color = ZhiaiColors.textSecondary,
            fontSize = 12.sp
        )
    }
}

/** The 共同话题 header above the grid. */
@Composable
private fun LazyItemScope.DiscoverSectionHeader() = ComposableSingletonsDiscoverScreenKt.sharedTopicsHeader(this)

/**
 * Two columns of photo cards drawn as plain rows, since the grid sits inside the LazyColumn. An odd
 * last card keeps half the width.
 */
@Composable
private fun DiscoverGrid(users: List<UserCardUi>, onOpenProfile: (UserCardUi) -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
        users.chunked(2).forEach { pair ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(11.dp)) {
                pair.forEach { user ->
                    Box(
                        Modifier.weight(1f)
                            .height(220.dp)
                            .clip(RoundedCornerShape(20.dp))
                            .clickable { onOpenProfile(user) }
                    ) {
                        ProfilePhoto(user, Modifier.fillMaxSize())
                        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent, Color(0xD31C1022)))))
                        Column(Modifier.align(Alignment.BottomStart).padding(12.dp)) {
                            Text(user.nickname, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text(
                                listOfNotNull(user.age?.let { "${it}岁" }, user.district ?: user.city).joinToString(" · "),
                                color = Color.White.copy(alpha = 0.9f),
                                fontSize = 11.sp,
                                maxLines = 1
                            )
                        }
                    }
                }
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
