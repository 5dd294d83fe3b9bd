/*
 * Builds the home feed as one lazy column: a header with discover and notification buttons, a
 * promo banner, a horizontally scrolling row of recommended user cards, a schedule card, the first
 * activity if there is one, and a membership entry. HomeScreen holds four pieces of remembered
 * state: the users, the activities, a loading flag and the liked ids. It fills them from the
 * application's repository when it first enters composition. refreshRecommendations is the one
 * path that fills the users and toggles loading; the initial load and the "换 一 批" tap both call
 * it. The card composables below hold no state of their own: they take data and report taps
 * through callbacks, and errors reach the caller through onToast.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.R
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.toUi
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.ActivityCover
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.components.StatusPill
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Entry composable for the home tab. Every navigation target is a caller-supplied lambda, and
 * notificationCount only drives the badge on the bell button.
 */
@Composable
fun HomeScreen(
    onOpenProfile: (UserCardUi) -> Unit,
    onOpenMembership: () -> Unit,
    onOpenMessages: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenDiscover: () -> Unit,
    notificationCount: Int,
    onToast: (String) -> Unit,
) {
    // Read from the application-wide instance rather than passed in. The effect and the click
    // handlers use the value they captured when they were created.
    val repository = PrivaTiaApplication.instance.repository
    // Plain remember keeps these values across recompositions only. When the screen leaves
    // composition they reset, and the effect below loads everything again.
    val users = remember { mutableStateOf<List<UserCardUi>>(emptyList()) }
    val activities = remember { mutableStateOf<List<ActivityItem>>(emptyList()) }
    // Starts true, so the spinner shows from the first frame until the first recommendations call
    // finishes.
    val loading = remember { mutableStateOf(true) }
    val likedUserIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Tied to this composition, so coroutines launched from taps are cancelled when the screen
    // leaves. That cancellation is the CancellationException that refreshRecommendations rethrows.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, this runs once each time the screen enters composition. Recommendations load
    // first, so the cards appear before activities and liked ids are fetched. Until the liked ids
    // arrive, only a heart tapped meanwhile shows as liked.
    LaunchedEffect(Unit) {
        refreshRecommendations(repository, onToast, loading, users)
        // A failed activities load leaves the activity card out; the liked ids still load.
        runCatching { repository.activities() }.onSuccess { activities.value = it }
        try {
            // Only the target user's id is kept. The Set drops duplicate likes and lets each card
            // check its liked state with a simple membership test. The set is read once the load
            // has returned and added to, so a like made while this loads is not undone.
            val sentIds = repository.sentLikes().map { it.toUser.id }
            likedUserIds.value = likedUserIds.value + sentIds
        } catch (e: Exception) {
            // Liked ids are optional; keep the current set on failure.
        }
    }

    // Items stack in a fixed order with 15dp between each. The 24dp bottom padding keeps the last
    // card off the screen edge.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
    ) {
        item {
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "为我推荐",
                            color = ZhiaiColors.textPrimary,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.width(6.dp))
                        Icon(
                            imageVector = Icons.Outlined.AutoAwesome,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = ZhiaiColors.purple,
                        )
                    }
                    Text(
                        text = "守护你的知爱圈",
                        color = ZhiaiColors.textSecondary,
                        fontSize = 10.sp,
                    )
                }
                // The weighted spacer takes all free width, which pushes the two round buttons to
                // the right end of the header.
                Spacer(Modifier.weight(1f))
                // This round refresh icon calls onOpenDiscover. Unlike the text button in the
                // "今日推荐" row, it does not call refreshRecommendations.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .clickable(onClick = onOpenDiscover),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.Refresh, contentDescription = "换一批", modifier = Modifier.size(18.dp), tint = ZhiaiColors.textSecondary)
                }
                Spacer(Modifier.width(9.dp))
                // The outer Box has no size of its own, so the badge can be aligned to the
                // button's top-right corner and drawn over it.
                Box {
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(Color.White)
                            .clickable(onClick = onOpenNotifications),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Outlined.Notifications, contentDescription = "通知", modifier = Modifier.size(18.dp), tint = ZhiaiColors.textSecondary)
                    }
                    // The badge shows only for counts above zero; zero or a negative count shows
                    // nothing. The number is printed as is, with no cap.
                    if (notificationCount > 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 3.dp, y = (-3).dp)
                                .size(14.dp)
                                .clip(CircleShape)
                                .background(ZhiaiColors.pink),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(notificationCount.toString(), color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
        item { FactoryPromoBanner(onClick = onOpenDiscover) }
        item {
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("今日推荐", color = ZhiaiColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                // Each tap launches a refresh in the screen's scope. Loading turns true straight
                // away, so the cards give way to the spinner until the call ends.
                Row(
                    modifier = Modifier.clickable {
                        scope.launch {
                            refreshRecommendations(repository, onToast, loading, users)
                        }
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("换 一 批", color = ZhiaiColors.purple, fontSize = 11.sp)
                    Spacer(Modifier.width(3.dp))
                    Icon(Icons.Outlined.Refresh, contentDescription = null, modifier = Modifier.size(16.dp), tint = ZhiaiColors.purple)
                }
            }
        }
        // Loading is checked first, so the old cards are hidden during a refresh rather than shown
        // beside the spinner. When a first load fails, users stays empty and loading ends false,
        // so the empty card shows along with the error toast.
        if (loading.value) {
            item {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(238.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = ZhiaiColors.purple, strokeWidth = 3.dp)
                }
            }
        } else if (users.value.isEmpty()) {
            item { EmptyRecommendationCard(onOpenDiscover) }
        } else {
            item {
                // A single item holds a scrolling Row instead of a lazy row, so every recommended
                // card is composed at once.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The leading 16dp spacer lines the first card up with the page margin. The
                    // trailing 5dp spacer plus the 11dp arrangement gap gives 16dp after the last
                    // card.
                    Spacer(Modifier.width(16.dp))
                    // Each card checks its heart state against the shared liked-id set.
                    // LikeUserAction is called during composition for each card, and the value it
                    // returns becomes that card's tap handler; it receives the scope, the
                    // repository and the liked-id state holder.
                    users.value.forEach { user ->
                        HomeProfileCard(
                            user = user,
                            isLiked = user.id in likedUserIds.value,
                            onOpen = { onOpenProfile(user) },
                            onLike = LikeUserAction(user, onToast, scope, likedUserIds, repository, onOpenMessages),
                        )
                    }
                    Spacer(Modifier.width(5.dp))
                }
            }
        }
        // The schedule card is shown whatever the loading state.
        item { ScheduleMatchCard() }
        // Only the first activity is shown. An empty list, or a load that failed, leaves no
        // activity item at all.
        activities.value.firstOrNull()?.let { activity ->
            item { HomeActivityCard(activity) }
        }
        item { ManualMembershipEntry(onOpenMembership) }
    }
}

/**
 * Turns loading on, swaps in the mapped recommendations, and turns loading off again whatever the
 * outcome. If the call fails, the previous list stays on screen and a toast is shown. For example,
 * an exception with a null message shows the fallback text "推荐加载失败".
 */
internal suspend fun refreshRecommendations(
    repository: AppRepository,
    onToast: (String) -> Unit,
    loading: MutableState<Boolean>,
    users: MutableState<List<UserCardUi>>,
) {
    loading.value = true
    try {
        // users is assigned only after the whole list has been fetched and mapped, so a failure
        // inside toUi also leaves the previous list in place.
        users.value = repository.recommendations().map { it.toUi() }
    } catch (e: CancellationException) {
        // The screen left while loading, which is no failure.
        throw e
    } catch (e: Exception) {
        // The exception's own message is shown to the user verbatim; the fixed text is used only
        // when that message is null.
        onToast(e.message ?: "推荐加载失败")
    } finally {
        // This runs on success, failure and cancellation alike, so a cancelled refresh still
        // clears the spinner before the exception goes on.
        loading.value = false
    }
}

/**
 * Stacks three layers in one clickable box: the photo, a darkening overlay, and the text. A tap
 * anywhere on the banner calls onClick.
 */
@Composable
internal fun FactoryPromoBanner(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(174.dp)
            .clip(RoundedCornerShape(22.dp))
            .clickable(onClick = onClick),
    ) {
        // Crop fills the fixed 174dp-high box and trims whatever part of the image overflows.
        Image(
            painter = painterResource(R.drawable.promo_factory_youth),
            contentDescription = "产业园青年专属",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Drawn after the image and before the text, so the overlay sits between them. It fades to
        // transparent toward the right edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xB94B255D),
                            Color(0x552B183E),
                            Color.Transparent,
                        ),
                    ),
                ),
        )
        // SpaceBetween pins the pill to the top and the headline block to the bottom of the padded
        // area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            StatusPill("产业园青年专属", Color.White.copy(alpha = 0.95f))
            Column {
                Text("工厂青年，认真相遇", color = Color.White, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold)
                Text("同园区优先推荐 · 作息更合拍", color = Color.White.copy(alpha = 0.90f), fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                // A 999dp corner radius is far larger than the row's height, which rounds the ends
                // fully. This row has no click handler, so a tap on it reaches the banner's
                // clickable.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Color.White)
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("看看同频的人", color = ZhiaiColors.purple, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(3.dp))
                    Icon(Icons.Outlined.ArrowForward, contentDescription = null, modifier = Modifier.size(14.dp), tint = ZhiaiColors.purple)
                }
            }
        }
    }
}

/**
 * Fixed at 176 by 238dp. That height matches the loading placeholder, so the row keeps its height
 * when the spinner gives way to the cards.
 */
@Composable
internal fun HomeProfileCard(
    user: UserCardUi,
    isLiked: Boolean,
    onOpen: () -> Unit,
    onLike: () -> Unit,
) {
    Box(
        modifier = Modifier
            .width(176.dp)
            .height(238.dp)
            .clip(RoundedCornerShape(22.dp))
            .clickable(onClick = onOpen),
    ) {
        ProfilePhoto(user, modifier = Modifier.fillMaxSize())
        // With three evenly spaced stops, the top half stays clear and the lower half darkens
        // under the name and details.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Transparent, Color(0xD31C1022)),
                    ),
                ),
        )
        Row(
            modifier = Modifier.align(Alignment.TopStart).padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The green dot and its spacer appear only for online users. Offline users get the
            // "今日活跃" label with no dot.
            if (user.isOnline) {
                Box(modifier = Modifier.size(7.dp).clip(CircleShape).background(Color(0xFF2BD58A)))
            }
            if (user.isOnline) {
                Spacer(Modifier.width(4.dp))
            }
            Text(if (user.isOnline) "在线" else "今日活跃", color = Color.White, fontSize = 10.sp)
        }
        // This Box has its own clickable inside the card's clickable, so a tap on the heart runs
        // onLike instead of opening the profile. The background, tint and content description all
        // switch on isLiked.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(9.dp)
                .size(35.dp)
                .clip(CircleShape)
                .background(if (isLiked) ZhiaiColors.softPink else Color.Black.copy(alpha = 0.28f))
                .clickable(onClick = onLike),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.Favorite,
                contentDescription = if (isLiked) "已喜欢" else "喜欢",
                modifier = Modifier.size(21.dp),
                tint = if (isLiked) ZhiaiColors.pink else Color.White,
            )
        }
        Column(modifier = Modifier.align(Alignment.BottomStart).padding(12.dp)) {
            Text(user.nickname, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // listOfNotNull drops any missing part, and district falls back to city. For example,
            // age 25, no height, no district and city "长沙" gives "25岁 · 长沙". If all are missing,
            // the line is empty.
            Text(
                text = listOfNotNull(
                    user.age?.let { "${it}岁" },
                    user.height?.let { "${it}cm" },
                    user.district ?: user.city,
                ).joinToString(" · "),
                color = Color.White.copy(alpha = 0.90f),
                fontSize = 11.sp,
                maxLines = 1,
            )
            // Falls back from occupation to education, then to a fixed line when both are null.
            Text(
                text = user.occupation ?: user.education ?: "认真生活，期待相遇",
                color = Color.White.copy(alpha = 0.82f),
                fontSize = 10.sp,
                maxLines = 1,
            )
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // These two pills are fixed text and are the same on every card, whatever the
                // user's data.
                StatusPill("长沙本地", Color.White.copy(alpha = 0.95f))
                StatusPill("认真交友", Color.White.copy(alpha = 0.95f))
            }
        }
    }
}

/**
 * Shown only after a load that returned no users. A tap runs onClick, which HomeScreen wires to
 * the discover screen.
 */
@Composable
internal fun EmptyRecommendationCard(onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(18.dp),
    ) {
        Text("暂时没有新推荐", color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
        Text("去发现页看看，或完善资料后再刷新", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
    }
}

/**
 * Takes no parameters, so the two shift times, their labels and the match percentage are all fixed
 * text.
 */
@Composable
internal fun ScheduleMatchCard() {
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White)
            .padding(17.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Schedule, contentDescription = null, modifier = Modifier.size(23.dp), tint = ZhiaiColors.purple)
            Spacer(Modifier.width(8.dp))
            Column {
                Text("作息匹配", color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Text("找到作息合拍的 TA", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ShiftBubble("08:00", "白班")
            Box(
                modifier = Modifier.padding(horizontal = 13.dp).size(38.dp).clip(CircleShape).background(ZhiaiColors.softPink),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.Favorite, contentDescription = null, modifier = Modifier.size(19.dp), tint = ZhiaiColors.pink)
            }
            ShiftBubble("08:00", "白班")
        }
        Spacer(Modifier.height(13.dp))
        Text("匹配度 92%", color = ZhiaiColors.purple, fontWeight = FontWeight.Bold, fontSize = 17.sp)
    }
}

/**
 * A 70dp gold circle with the time above the shift label, both centred.
 */
@Composable
private fun ShiftBubble(time: String, label: String) {
    Column(
        modifier = Modifier.size(70.dp).clip(CircleShape).background(ZhiaiColors.softGold),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(time, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        Text(label, color = ZhiaiColors.textTertiary, fontSize = 9.sp)
    }
}

/**
 * The weighted column takes the width left after the 92dp cover and the 12dp spacer. This is what
 * lets a long title shrink to one line with an ellipsis.
 */
@Composable
internal fun HomeActivityCard(activity: ActivityItem) {
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ActivityCover(
            activity,
            Modifier.size(92.dp).clip(RoundedCornerShape(17.dp)),
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.CalendarMonth, contentDescription = null, modifier = Modifier.size(17.dp), tint = ZhiaiColors.pink)
                Spacer(Modifier.width(5.dp))
                Text("本周热门活动", color = ZhiaiColors.pink, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Text(activity.title, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(activity.subtitle ?: "在真实场景里自然认识", color = ZhiaiColors.textSecondary, fontSize = 11.sp, maxLines = 2)
            // A null registered count shows as "0 人已报名".
            Text("${activity.registeredCount ?: 0} 人已报名", color = ZhiaiColors.textTertiary, fontSize = 10.sp)
        }
    }
}

/**
 * A gold-gradient row that is clickable across its full width. onClick is the caller's membership
 * navigation; the card itself shows only fixed text.
 */
@Composable
internal fun ManualMembershipEntry(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(ZhiaiColors.goldGradient)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Badge, contentDescription = null, modifier = Modifier.size(26.dp), tint = Color.White)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text("会员中心", color = Color.White, fontWeight = FontWeight.Bold)
            Text("提交申请后由管理员审核开通", color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp)
        }
        Icon(Icons.Outlined.ArrowForward, contentDescription = null, tint = Color.White)
    }
}
