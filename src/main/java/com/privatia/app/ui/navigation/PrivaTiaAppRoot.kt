/*
 * Builds the app's top-level Compose tree: the login screen or the main shell, chosen from the
 * token store's login flow, with one snackbar host drawn over either. MainShell keeps navigation
 * in remembered states: the selected tab, a full-screen overlay, a pending conversation id, a
 * pending Mine feature and the notification summary. It hands each screen remembered callback
 * objects built on those states. An overlay, when set, replaces the tab screen and hides the
 * bottom bar. The back handler unwinds the state in a fixed order: keyboard, overlay, tab, then a
 * double press that sends the task to the background.
 */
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
import androidx.compose.runtime.MutableState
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
import com.privatia.app.data.repository.AppRepository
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Picks login or shell from isLoggedInFlow. Because the initial value is false, the login screen
 * shows until the flow first emits. Everything MainShell remembers is dropped when it leaves
 * composition, so each new login starts on Home with no overlay. The local toast helper launches
 * showSnackbar in the root scope, so calls made from the shell queue in the single host rather
 * than being lost.
 */
@Composable
fun PrivaTiaAppRoot() {
    val isLoggedIn by PrivaTiaApplication.instance.tokenStore.isLoggedInFlow.collectAsState(initial = false)
    // The counter's value carries no meaning; only its changes on login and logout matter.
    var sessionTick by remember { mutableStateOf(0) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    fun toast(message: String) {
        // Each call starts its own coroutine because showSnackbar suspends until the snackbar is
        // dismissed.
        scope.launch { snackbar.showSnackbar(message) }
    }

    Box(Modifier.fillMaxSize()) {
        if (!isLoggedIn) {
            LoginScreen(onLoggedIn = { sessionTick += 1 })
        } else {
            MainShell(
                onToast = ::toast,
                onLogout = { sessionTick += 1 }
            )
        }
        // Drawn after the content so it stacks on top. The 88 dp bottom padding lifts snackbars
        // off the bottom edge, where the shell's bottom bar sits.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 88.dp))
        // Read so the root recomposes whenever the session changes.
        sessionTick
    }
}

/**
 * Holds all navigation for a logged-in session. The OptIn is needed for WindowInsets.isImeVisible.
 * Callback objects are remembered once so their identity stays stable across recompositions, and
 * the screens receive the same instances each time.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MainShell(onToast: (String) -> Unit, onLogout: () -> Unit) {
    val repository = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // Null when the context is not an Activity. In that case the double-back branch does nothing.
    val activity = LocalContext.current as? Activity
    val keyboardController = LocalSoftwareKeyboardController.current
    // Read during composition, so the BackHandler lambda sees whether the keyboard was showing at
    // the latest recomposition.
    val imeVisible = WindowInsets.isImeVisible
    val tab = remember { mutableStateOf(MainTab.Home) }
    val overlay = remember { mutableStateOf<Overlay>(Overlay.None) }
    // A conversation to open when the Messages tab composes. MessagesScreen receives it together
    // with onInitialConsumed.
    val initialConversationId = remember { mutableStateOf<String?>(null) }
    // Set to "profile" or "verification" by handleChatRequirement and passed to MineScreen as
    // initialFeature.
    val mineFeature = remember { mutableStateOf<String?>(null) }
    val notifications = remember { mutableStateOf(NotificationSummary()) }
    // Time of the last back press on Home with no overlay. Starting at 0 makes the first press
    // always show the toast, since the current time minus 0 is far above 2 000 ms.
    var lastHomeBackAt by remember { mutableStateOf(0L) }

    // The screens' callbacks, one remembered instance per call site, all writing the states above.
    val selectTab = remember { MainShellSetTab(tab) }
    val selectDiscoverTab = remember { SelectDiscoverTabAction(tab) }
    val selectMessagesTab = remember { SelectMessagesTabAction(tab) }
    val selectMessagesTabFromDiscover = remember { SelectMessagesTabFromDiscoverAction(tab) }
    val showProfileOverlay = remember { ShowProfileOverlayAction(overlay) }
    val openProfile = remember { MainShellOpenProfile(overlay) }
    val showNotificationsOverlay = remember { ShowNotificationsOverlayAction(overlay) }
    val showNotificationsOverlayFromMessages = remember { ShowNotificationsOverlayFromMessagesAction(overlay) }
    val openNotifications = remember { MainShellOpenNotifications(overlay) }
    val openNotificationsFromBell = remember { MainShellOpenNotificationsFromBell(overlay) }
    val openNotificationsFromMenu = remember { MainShellOpenNotificationsFromMenu(overlay) }
    val openMembership = remember { MainShellOpenMembership(overlay) }
    val openMembershipFromMenu = remember { MainShellOpenMembershipFromMenu(overlay) }
    val openActivity = remember { MainShellOpenActivity(overlay) }
    val clearOverlay = remember { ClearOverlayAction(overlay) }
    val closeOverlay = remember { MainShellCloseOverlay(overlay) }
    val closeOverlayFromActivity = remember { MainShellCloseOverlayFromActivity(overlay) }
    val closeOverlayFromSheet = remember { MainShellCloseOverlayFromSheet(overlay) }
    val openConversation = remember { MainShellOpenConversation(initialConversationId, overlay, tab) }
    val clearInitialConversation = remember { ClearInitialConversationAction(initialConversationId) }
    val clearMineFeature = remember { MainShellClearMineFeature(mineFeature) }
    val chatRequirement = remember { MainShellChatRequirement(overlay, mineFeature, tab) }
    val requireProfile = remember { MainShellRequireProfileAction(overlay, mineFeature, tab) }
    val requireVerification = remember { MainShellRequireVerificationAction(overlay, mineFeature, tab) }
    val requireMembership = remember { MainShellRequireMembershipAction(overlay, mineFeature, tab) }
    // Keyed on onToast, so it is rebuilt whenever a different onToast instance arrives. The other
    // actions capture only remembered states and are built once.
    val notificationAction = remember(onToast) { MainShellNotificationAction(onToast, scope, overlay, tab, repository) }
    val refreshNotifications = remember { MainShellRefreshNotifications(scope, repository, notifications) }
    val refreshNotificationsOnStateChange = remember { MainShellRefreshNotificationsOnStateChange(scope, repository, notifications) }

    // Relaunches on every tab or overlay change, cancelling any refresh still running. The badge
    // counts are therefore fetched on entry and after each navigation step.
    LaunchedEffect(tab.value, overlay.value) {
        refreshNotificationSummary(repository, notifications)
    }

    // Always enabled while the shell is composed, so system back never finishes the activity from
    // here. The branches are checked top to bottom: one press only hides the keyboard, the next
    // closes an overlay, the next returns to Home.
    BackHandler {
        when {
            imeVisible -> keyboardController?.hide()
            overlay.value !is Overlay.None -> setOverlay(overlay, Overlay.None)
            tab.value != MainTab.Home -> setTab(tab, MainTab.Home)
            // Example: a press at t=10 000 ms records the time and toasts. A press at 11 500 ms is
            // 1 500 ms later, within 2 000, so the task moves to the background. A press at 12 500
            // instead would re-record the time and toast again.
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
            if (overlay.value is Overlay.None) {
                // Hidden while an overlay is shown, so overlays fill the space the bar would take.
                BottomBar(selected = tab.value, unreadMessages = notifications.value.unreadMessages, onSelect = selectTab)
            }
        }
    ) { inner ->
        Box(Modifier.padding(inner).fillMaxSize()) {
            // The overlay is checked before the tab, so the tab screen is not composed while an
            // overlay is up.
            when (overlay.value) {
                Overlay.None -> when (tab.value) {
                    // Each tab screen gets the same totalUnread count for its notification entry
                    // point.
                    MainTab.Home -> HomeScreen(
                        onOpenProfile = showProfileOverlay,
                        onOpenMembership = openMembership,
                        onOpenMessages = selectMessagesTab,
                        onOpenNotifications = openNotificationsFromBell,
                        onOpenDiscover = selectDiscoverTab,
                        notificationCount = notifications.value.totalUnread,
                        onToast = onToast
                    )
                    MainTab.Discover -> DiscoverScreen(
                        onOpenProfile = openProfile,
                        onOpenMessages = selectMessagesTabFromDiscover,
                        onOpenNotifications = showNotificationsOverlay,
                        notificationCount = notifications.value.totalUnread,
                        onToast = onToast
                    )
                    MainTab.Messages -> MessagesScreen(
                        initialConversationId = initialConversationId.value,
                        onInitialConsumed = clearInitialConversation,
                        onOpenNotifications = showNotificationsOverlayFromMessages,
                        unreadNotifications = notifications.value.totalUnread,
                        onRefreshNotifications = refreshNotifications,
                        onChatBlocked = chatRequirement,
                        onToast = onToast
                    )
                    MainTab.Activity -> ActivityScreen(
                        onOpenActivity = openActivity,
                        onOpenNotifications = openNotifications,
                        notificationCount = notifications.value.totalUnread,
                        onToast = onToast
                    )
                    // onLogout is passed straight through to the root, which bumps sessionTick.
                    MainTab.Mine -> MineScreen(
                        onOpenMembership = openMembershipFromMenu,
                        onOpenNotifications = openNotificationsFromMenu,
                        unreadNotifications = notifications.value.totalUnread,
                        initialFeature = mineFeature.value,
                        onFeatureConsumed = clearMineFeature,
                        onLogout = onLogout,
                        onToast = onToast
                    )
                }
                // Membership and Notifications are fixed overlays. Profile and Activity carry the
                // item they display.
                Overlay.Membership -> MembershipScreen(
                    onBack = closeOverlay,
                    onToast = onToast
                )
                Overlay.Notifications -> NotificationsScreen(
                    onBack = clearOverlay,
                    onAction = notificationAction,
                    onStateChanged = refreshNotificationsOnStateChange,
                    onToast = onToast
                )
                is Overlay.Profile -> ProfileDetailScreen(
                    user = (overlay.value as Overlay.Profile).user,
                    onBack = closeOverlayFromSheet,
                    onOpenMessages = openConversation,
                    onCompleteProfile = requireProfile,
                    onVerifyIdentity = requireVerification,
                    onOpenMembership = requireMembership,
                    onToast = onToast
                )
                is Overlay.Activity -> ActivityDetailScreen(
                    activity = (overlay.value as Overlay.Activity).activity,
                    onBack = closeOverlayFromActivity,
                    onToast = onToast
                )
            }
        }
    }
}

/**
 * Used by the back handler to clear the overlay.
 */
internal fun setOverlay(overlay: MutableState<Overlay>, value: Overlay) {
    overlay.value = value
}

/**
 * Used by the back handler to return to Home.
 */
internal fun setTab(tab: MutableState<MainTab>, value: MainTab) {
    tab.value = value
}

internal fun setInitialConversationId(initialConversationId: MutableState<String?>, value: String?) {
    initialConversationId.value = value
}

/**
 * Assigns only when the repository call returns. Any thrown Exception leaves the previous summary
 * and badges unchanged.
 */
internal suspend fun refreshNotificationSummary(repo: AppRepository, notifications: MutableState<NotificationSummary>) {
    try {
        notifications.value = repo.notificationSummary()
    } catch (e: Exception) {
        // Keep the previous summary when the refresh fails.
    }
}

// Routes the user to whatever is still missing before a chat can start.
internal fun handleChatRequirement(
    overlay: MutableState<Overlay>,
    mineFeature: MutableState<String?>,
    tab: MutableState<MainTab>,
    code: String
) {
    // Unknown codes change nothing. MEMBERSHIP leaves the tab as it is, so closing the overlay
    // returns to the same screen. PROFILE and VERIFICATION clear the overlay, set the pending
    // feature and switch to Mine, so the Mine screen composes with that feature already set.
    when (code) {
        "MEMBERSHIP" -> overlay.value = Overlay.Membership
        "PROFILE" -> {
            overlay.value = Overlay.None
            mineFeature.value = "profile"
            tab.value = MainTab.Mine
        }
        "VERIFICATION" -> {
            overlay.value = Overlay.None
            mineFeature.value = "verification"
            tab.value = MainTab.Mine
        }
    }
}

/**
 * Maps a notification's action string to navigation. "activity:" and "profile:" are prefix
 * matches, and any other string does nothing. Exact matches are tested first, in the order
 * written.
 */
internal fun handleNotificationAction(
    onToast: (String) -> Unit,
    scope: CoroutineScope,
    overlay: MutableState<Overlay>,
    tab: MutableState<MainTab>,
    repo: AppRepository,
    action: String
) {
    when {
        action == "messages" -> {
            overlay.value = Overlay.None
            tab.value = MainTab.Messages
        }
        // Replaces the Notifications overlay directly. The tab is left unchanged.
        action == "membership" -> overlay.value = Overlay.Membership
        action == "verification" -> {
            overlay.value = Overlay.None
            tab.value = MainTab.Mine
            // Points the user to where verification continues, because the Mine tab opens with no
            // pending feature here.
            onToast("请在“我的－认证中心”继续处理")
        }
        action.startsWith("activity:") -> {
            overlay.value = Overlay.None
            tab.value = MainTab.Activity
        }
        action.startsWith("profile:") -> {
            // The profile loads asynchronously, and the overlay switches only after the load
            // succeeds. The Notifications overlay stays visible until then.
            scope.launch {
                // Takes everything after the first colon. "profile:42" gives "42", and
                // "profile:a:b" gives "a:b".
                val id = action.substringAfter(':')
                try {
                    overlay.value = Overlay.Profile(repo.profile(id).toUi())
                } catch (e: Exception) {
                    // Shows the exception's own message, or a fixed fallback text when the message
                    // is null. The overlay is left as it was.
                    onToast(e.message ?: "资料加载失败")
                }
            }
        }
    }
}

/**
 * Lays out one column per MainTab entry, in declaration order, spaced evenly across the width.
 * Tapping calls onSelect even for the tab already selected. The active tab gets the purple tint
 * and a semibold label.
 */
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
        MainTab.entries.forEach { tab ->
            val active = tab == selected
            Column(
                modifier = Modifier
                    .clickable { onSelect(tab) }
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box {
                    // The tab title doubles as the icon's content description for accessibility.
                    Icon(
                        imageVector = tab.icon,
                        contentDescription = tab.title,
                        tint = if (active) ZhiaiColors.purple else ZhiaiColors.textTertiary,
                        modifier = Modifier.size(25.dp)
                    )
                    // The badge appears only on Messages and only for a positive count. Counts
                    // above 99 are capped: 150 shows "99+", and 42 shows "42".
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
