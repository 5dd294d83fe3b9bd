/*
 * Covers the app's top-level navigation: which screen opens with and without a stored session, the
 * login and register forms and their error messages, and back-press handling. It also covers the
 * notifications overlay. handleNotificationAction and handleChatRequirement are called directly
 * with MutableState holders in place of the real screen state, so their routing is checked without
 * the UI. UI tests launch MainActivity inside use, so each scenario is closed when its block ends.
 */
package com.privatia.app.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.privatia.app.AppTest
import com.privatia.app.MainActivity
import com.privatia.app.ui.navigation.MainTab
import com.privatia.app.ui.navigation.Overlay
import com.privatia.app.ui.navigation.handleChatRequirement
import com.privatia.app.ui.navigation.handleNotificationAction
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NavigationTest : AppTest() {
    /**
     * The five bottom-tab labels appear only in the signed-in shell, so waiting for all of them
     * proves the shell has shown.
     */
    private fun waitForShell() = listOf("首页", "发现", "消息", "活动", "我的").forEach { waitForText(it) }

    /**
     * Matching on both text input and the label picks the field itself. That matters for labels
     * such as 密码, whose text may also appear on other nodes and would otherwise make onNode match
     * more than one node.
     */
    private fun type(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

    /**
     * Scrolls before clicking because this class uses the default screen size, where form buttons
     * may lie below the fold.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Goes through the activity's OnBackPressedDispatcher on its own thread, the same path a
     * system back press takes.
     */
    private fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun startShowsLoginSignedOutAndTheShellWithAStoredSession() {
        launch().use { waitForText("认真相遇，从真实开始") }
        signUp()
        launch().use { waitForShell() }
    }

    @Test
    fun logInThroughTheFormLandsInTheShell() {
        val phone = newPhone()
        signUp(phone = phone)
        // Clearing the token store drops the session that signUp left, so launch shows the login
        // form even though the account exists.
        runBlocking { app.tokenStore.clear() }
        launch().use {
            type("手机号", phone)
            type("密码", PASSWORD)
            // The login text matches more than one node; the last one in the tree is clicked as
            // the submit button.
            compose.onAllNodesWithText("登录").onLast().performScrollTo().performClick()
            waitForShell()
        }
    }

    @Test
    fun formChecksAndServerErrorsShowTheirMessages() {
        launch().use {
            compose.onNodeWithText("注册").performClick()
            // The agreement box starts checked: this first click unchecks it, which is why
            // submitting next shows the please-agree message, and the click after it checks it
            // again.
            compose.onNode(isToggleable()).performScrollTo().performClick()
            click("注册并登录")
            waitForText("请先同意用户协议与隐私政策")
            compose.onNode(isToggleable()).performScrollTo().performClick()
            // This number has eleven digits yet is still rejected, so the phone check is more than
            // a length test.
            type("手机号", "12800138000")
            click("注册并登录")
            waitForText("请输入正确的手机号")
            type("手机号", "13700000101")
            // Five characters, below the eight-character minimum in the expected message.
            type("密码", "short")
            click("注册并登录")
            waitForText("密码至少 8 位")
            type("密码", PASSWORD)
            type("确认密码", "other1234")
            click("注册并登录")
            waitForText("两次密码不一致")
            type("确认密码", PASSWORD)
            click("注册并登录")
            // Every form check now passes, so this last message comes from registration being
            // refused because the phone is already registered.
            waitForText("该手机号已注册，请直接登录")
        }
    }

    @Test
    fun notificationRoutesTakeTheUserWhereTheySay() = runBlocking {
        signUp()
        val overlay = mutableStateOf<Overlay>(Overlay.Notifications)
        val tab = mutableStateOf(MainTab.Home)
        val toasts = mutableListOf<String>()
        // coroutineScope returns only after every coroutine that handleNotificationAction launches
        // on it has finished, so each assertion sees the final state.
        suspend fun follow(action: String) = coroutineScope {
            // Each action starts from the notifications overlay, while the tab deliberately
            // carries over from the previous call.
            overlay.value = Overlay.Notifications
            handleNotificationAction({ toasts += it }, this, overlay, tab, app.repository, action)
        }
        follow("messages")
        assertEquals(Overlay.None to MainTab.Messages, overlay.value to tab.value)
        follow("membership")
        // The membership route opens its overlay but leaves the tab on Messages, as the previous
        // step set it.
        assertEquals(Overlay.Membership to MainTab.Messages, overlay.value to tab.value)
        follow("verification")
        assertEquals(Overlay.None to MainTab.Mine, overlay.value to tab.value)
        follow("activity:a1")
        assertEquals(Overlay.None to MainTab.Activity, overlay.value to tab.value)
        follow("profile:s01")
        assertEquals("林小鹿", (overlay.value as Overlay.Profile).user.nickname)
        // An unknown user id leaves the notifications overlay open and produces a toast instead.
        // The verification route produced the other toast, which is why the list holds exactly
        // these two, in order.
        follow("profile:nobody")
        assertEquals(Overlay.Notifications, overlay.value)
        assertEquals(listOf("请在“我的－认证中心”继续处理", "用户不存在"), toasts)
    }

    @Test
    fun chatRequirementCodesRoute() {
        val overlay = mutableStateOf<Overlay>(Overlay.Notifications)
        val feature = mutableStateOf<String?>(null)
        val tab = mutableStateOf(MainTab.Home)
        // MEMBERSHIP only opens the membership overlay; the feature and tab stay unchanged.
        handleChatRequirement(overlay, feature, tab, "MEMBERSHIP")
        assertEquals(Triple(Overlay.Membership, null, MainTab.Home), Triple(overlay.value, feature.value, tab.value))
        handleChatRequirement(overlay, feature, tab, "PROFILE")
        assertEquals(Triple(Overlay.None, "profile", MainTab.Mine), Triple(overlay.value, feature.value, tab.value))
        // The tab is reset to Home so the next call is seen to set Mine itself, rather than
        // inheriting it.
        tab.value = MainTab.Home
        handleChatRequirement(overlay, feature, tab, "VERIFICATION")
        assertEquals(Triple(Overlay.None, "verification", MainTab.Mine), Triple(overlay.value, feature.value, tab.value))
        // An unrecognised code changes nothing: all three values stay as the previous call left
        // them.
        handleChatRequirement(overlay, feature, tab, "SOMETHING_ELSE")
        assertEquals(Triple(Overlay.None, "verification", MainTab.Mine), Triple(overlay.value, feature.value, tab.value))
    }

    @Test
    fun backClosesTheOverlayThenReturnsHomeThenAsksForASecondPress() {
        signUp()
        launch().use { scenario ->
            waitForText("今日推荐")
            compose.onNodeWithContentDescription("通知").performClick()
            waitForText("通知中心")
            scenario.back()
            waitGone("通知中心")
            compose.onNodeWithText("发现").performClick()
            waitForText("工作圈")
            scenario.back()
            waitForText("今日推荐")
            scenario.back()
            waitForText("再按一次返回桌面")
        }
    }

    @Test
    fun notificationsOverlayListsAndMarksRead() {
        signUp()
        // Arranging an application and a verification before launch gives the member two
        // notifications, one per action.
        runBlocking {
            app.repository.submitMembershipApplication("plan-month")
            app.repository.submitTwoElementIdentity("林小雨", "43010419950101002X", true)
        }
        launch().use { scenario ->
            waitForText("今日推荐")
            compose.onNodeWithContentDescription("通知").performClick()
            waitForText("实名认证已通过")
            // Tapping the application notice opens the membership overlay (织爱会员) and marks that
            // notice read.
            compose.onNodeWithText("会员申请已提交").performClick()
            waitForText("织爱会员")
            scenario.back()
            compose.onNodeWithContentDescription("通知").performClick()
            waitForText("已读")
            // Exactly one notice still shows the tap-to-view (点击查看) marker of an unread item,
            // namely the verification one.
            assertEquals(1, compose.onAllNodesWithText("点击查看").fetchSemanticsNodes().size)
            compose.onNodeWithText("全部已读").performClick()
            waitGone("点击查看")
            waitGone("全部已读")
            // After mark-all-read, both notices show as read, and the tap-to-view markers and the
            // mark-all button are gone.
            assertEquals(2, compose.onAllNodesWithText("已读").fetchSemanticsNodes().size)
        }
    }
}
