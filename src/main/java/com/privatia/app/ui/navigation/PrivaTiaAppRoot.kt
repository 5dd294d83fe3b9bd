package com.privatia.app.ui.navigation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.model.toUi
import com.privatia.app.ui.screens.activity.ActivityScreen
import com.privatia.app.ui.screens.common.ActivityDetailScreen
import com.privatia.app.ui.screens.common.MembershipScreen
import com.privatia.app.ui.screens.common.ProfileDetailScreen
import com.privatia.app.ui.screens.discover.DiscoverScreen
import com.privatia.app.ui.screens.home.HomeScreen
import com.privatia.app.ui.screens.login.LoginScreen
import com.privatia.app.ui.screens.messages.MessagesScreen
import com.privatia.app.ui.screens.mine.MineScreen
import com.privatia.app.ui.screens.notifications.NotificationsScreen
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.launch

@Composable
fun PrivaTiaAppRoot() {
    // Until the token store emits, the value is false, so the login screen can show briefly for a
    // user who is already logged in.
    val isLoggedIn by PrivaTiaApplication.instance.tokenStore.isLoggedInFlow().collectAsState(initial = false)
    var sessionTick by remember { mutableStateOf(0) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    fun toast(message: String) {
        scope.launch { snackbar.showSnackbar(message) }
    }

    Box(Modifier.fillMaxSize()) {
        if (!isLoggedIn) {
            // Both login and logout bump sessionTick, so the root recomposes even if the flow has
            // not re-emitted yet.
            LoginScreen(onLoginSuccess = { sessionTick += 1 })
        } else {
            MainShell(
                onToast = ::toast,
                onLogout = { sessionTick += 1 }
            )
        }
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 88.dp))
        // Read so the root recomposes whenever the session changes.
        sessionTick
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MainShell(onToast: (String) -> Unit, onLogout: () -> Unit) {
    val repository = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // Null when the context is not an Activity, which turns the move-to-back step into a no-op.
    val activity = LocalContext.current as? Activity
    val keyboardController = LocalSoftwareKeyboardController.current
    // Read during composition, so the back handler sees the keyboard state as of the last
    // recomposition.
    val imeVisible = WindowInsets.isImeVisible
    // This state lives only while MainShell is composed. After logout and a new login it starts
    // again on Home with no overlay.
    var tab by remember { mutableStateOf(MainTab.Home) }
    var overlay by remember { mutableStateOf<Overlay>(Overlay.None) }
    // These one-shot hand-offs are passed to a screen and cleared through its consumed callback,
    // so the same target is not reapplied on later recompositions.
    var initialConversationId by remember { mutableStateOf<String?>(null) }
    var mineFeature by remember { mutableStateOf<String?>(null) }
    var notifications by remember { mutableStateOf(NotificationSummary()) }
    var lastHomeBackAt by remember { mutableStateOf(0L) }

    suspend fun refreshNotifications() {
        try {
            notifications = repository.notificationSummary()
        } catch (e: Exception) {
            // Keep the previous summary when the refresh fails.
        }
    }

    // Routes the user to whatever is still missing before a chat can start.
    fun handleChatRequirement(code: String) {
        // Unrecognised codes are ignored and leave navigation as it is.
        when (code) {
            "MEMBERSHIP" -> overlay = Overlay.Membership
            "PROFILE" -> {
                // The overlay must be cleared too, because any overlay hides the Mine tab being
                // switched to.
                overlay = Overlay.None
                mineFeature = "profile"
                tab = MainTab.Mine
            }
            "VERIFICATION" -> {
                overlay = Overlay.None
                mineFeature = "verification"
                tab = MainTab.Mine
            }
        }
    }

    fun handleNotificationAction(action: String) {
        // Unrecognised actions do nothing. For "activity:" actions only the tab changes, and the
        // text after the prefix is not used.
        when {
            action == "messages" -> {
                overlay = Overlay.None
                tab = MainTab.Messages
            }
            action == "membership" -> overlay = Overlay.Membership
            action == "verification" -> {
                overlay = Overlay.None
                tab = MainTab.Mine
                onToast("请在“我的－认证中心”继续处理")
            }
            action.startsWith("activity:") -> {
                overlay = Overlay.None
                tab = MainTab.Activity
            }
            action.startsWith("profile:") -> {
                // The profile overlay opens only after the load succeeds. On failure the current
                // screen stays and a toast shows the error, or a fallback text when the message is
                // null.
                scope.launch {
                    // Takes the text after the first colon, so "profile:" alone gives an empty id.
                    val id = action.substringAfter(':')
                    try {
                        overlay = Overlay.Profile(repository.profile(id).toUi())
                    } catch (e: Exception) {
                        onToast(e.message ?: "资料加载失败")
                    }
                }
            }
        }
    }

    // Keyed on tab and overlay, so the summary reloads on every tab switch and every overlay open
    // or close. A key change cancels a refresh still in flight.
    LaunchedEffect(tab, overlay) {
        refreshNotifications()
    }

    // Order matters. The keyboard closes first, then any overlay, then a non-Home tab returns to
    // Home. Only on Home does the two-press rule apply.
    BackHandler {
        when {
            imeVisible -> keyboardController?.hide()
            overlay !is Overlay.None -> overlay = Overlay.None
            tab != MainTab.Home -> tab = MainTab.Home
            // lastHomeBackAt starts at 0, so the first press on Home always takes the toast
            // branch. A second press within 2000 ms, e.g. at 1500 ms, sends the task to the
            // background rather than finishing it. If the context is not an Activity, nothing
            // happens.
            System.currentTimeMillis() - lastHomeBackAt <= 2_000L -> activity?.moveTaskToBack(true)
            else -> {
                lastHomeBackAt = System.currentTimeMillis()
                onToast("再按一次返回桌面")
            }
        }
    }

    Scaffold(
        containerColor = ZhiaiColors.bgPrimary,
        bottomBar = {
            if (overlay is Overlay.None) {
                // Only shown while no overlay is open, so overlays are full-screen apart from the
                // scaffold padding.
                BottomBar(selected = tab, unreadMessages = notifications.unreadMessages) {
                    tab = it
                }
            }
        }
    ) { inner ->
        Box(Modifier.padding(inner).fillMaxSize()) {
            // An overlay replaces the tab content but leaves tab untouched, so clearing it returns
            // to the same tab.
            when (overlay) {
                Overlay.None -> when (tab) {
                    MainTab.Home -> HomeScreen(
                        onOpenUser = { overlay = Overlay.Profile(it) },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        onOpenVerified = { tab = MainTab.Mine },
                        onOpenMembership = { overlay = Overlay.Membership },
                        onOpenActivity = { tab = MainTab.Activity },
                        unreadNotifications = notifications.totalUnread,
                        onToast = onToast
                    )
                    MainTab.Discover -> DiscoverScreen(
                        onOpenUser = { overlay = Overlay.Profile(it) },
                        onOpenVerified = { tab = MainTab.Mine },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        unreadNotifications = notifications.totalUnread,
                        onToast = onToast
                    )
                    MainTab.Messages -> MessagesScreen(
                        initialConversationId = initialConversationId,
                        onInitialConsumed = { initialConversationId = null },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        unreadNotifications = notifications.totalUnread,
                        onRefreshNotifications = { scope.launch { refreshNotifications() } },
                        onChatBlocked = ::handleChatRequirement,
                        onToast = onToast
                    )
                    MainTab.Activity -> ActivityScreen(
                        onOpenActivity = { overlay = Overlay.Activity(it) },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        unreadNotifications = notifications.totalUnread,
                        onToast = onToast
                    )
                    MainTab.Mine -> MineScreen(
                        onOpenMembership = { overlay = Overlay.Membership },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        unreadNotifications = notifications.totalUnread,
                        initialFeature = mineFeature,
                        onFeatureConsumed = { mineFeature = null },
                        onLogout = onLogout,
                        onToast = onToast
                    )
                }
                Overlay.Membership -> MembershipScreen(
                    onBack = { overlay = Overlay.None },
                    onToast = onToast
                )
                Overlay.Notifications -> NotificationsScreen(
                    onBack = { overlay = Overlay.None },
                    onNavigateAction = { action -> handleNotificationAction(action) },
                    onRefresh = { scope.launch { refreshNotifications() } },
                    onToast = onToast
                )
                is Overlay.Profile -> ProfileDetailScreen(
                    user = (overlay as Overlay.Profile).user,
                    onBack = { overlay = Overlay.None },
                    onChat = { conversationId ->
                        overlay = Overlay.None
                        initialConversationId = conversationId
                        tab = MainTab.Messages
                    },
                    onVerified = {
                        overlay = Overlay.None
                        mineFeature = "verification"
                        tab = MainTab.Mine
                    },
                    onGift = {
                        overlay = Overlay.None
                        mineFeature = "gift"
                        tab = MainTab.Mine
                    },
                    onRecharge = {
                        overlay = Overlay.None
                        mineFeature = "recharge"
                        tab = MainTab.Mine
                    },
                    onToast = onToast
                )
                is Overlay.Activity -> ActivityDetailScreen(
                    activity = (overlay as Overlay.Activity).activity,
                    onBack = { overlay = Overlay.None },
                    onToast = onToast
                )
            }
        }
    }
}

@Composable
private fun BottomBar(
    selected: MainTab,
    unreadMessages: Int,
    onSelect: (MainTab) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .shadow(8.dp)
            .background(Color.White)
            .padding(horizontal = 5.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Declaration order of MainTab sets the left-to-right order of the bar.
        MainTab.entries.forEach { tab ->
            val active = tab == selected
            Column(
                modifier = Modifier
                    .clickable { onSelect(tab) }
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box {
                    Icon(
                        imageVector = tab.icon,
                        contentDescription = tab.title,
                        tint = if (active) ZhiaiColors.purple else ZhiaiColors.textTertiary,
                        modifier = Modifier.size(25.dp)
                    )
                    // The badge appears only on Messages and only for a positive count. Counts
                    // above 99 are capped in the label, e.g. 150 shows "99+".
                    if (tab == MainTab.Messages && unreadMessages > 0) {
                        Box(
                            modifier = Modifier.align(Alignment.TopEnd).size(16.dp).clip(CircleShape).background(ZhiaiColors.error),
                            contentAlignment = Alignment.Center
                        ) { Text(if (unreadMessages > 99) "99+" else unreadMessages.toString(), color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Bold) }
                    }
                }
                Spacer(Modifier.height(2.dp))
                Text(
                    text = tab.title,
                    color = if (active) ZhiaiColors.purple else ZhiaiColors.textTertiary,
                    fontSize = 12.sp,
                    fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal
                )
            }
        }
    }
}
