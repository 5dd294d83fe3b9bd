/*
 * Drives the discover tab on a fixed screen size: its mode tabs, switching tabs while one is still
 * loading, and search together with the featured card's like and message buttons. Each test signs
 * up a fresh member and opens the tab from home.
 */
package com.privatia.app.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.privatia.app.AppTest
import com.privatia.app.data.model.UpdateProfileRequest
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w393dp-h851dp")
class DiscoverTest : AppTest() {
    private fun openDiscover() {
        launch()
        waitForText("发现")
        // The tab's text can appear in more than one node, so matching on the click action as well
        // picks out the tab itself.
        compose.onNode(hasText("发现") and hasClickAction()).performClick()
        waitForText("林小鹿")
    }

    @Test
    fun tabsLoadTheirModesAndAModeTheProfileCannotMatchSaysWhatIsMissing() {
        signUp()
        // Setting the city makes the nearby tab a same-city list. Occupation and routine stay
        // empty, so those modes say which field is missing.
        runBlocking { app.repository.updateProfile(UpdateProfileRequest(city = "长沙")) }
        openDiscover()
        compose.onNodeWithText("附近").performClick()
        waitForText("同城 · 长沙")
        waitForText("5 位符合条件")
        compose.onNodeWithText("工作圈").performClick()
        waitForText("完善职业或行业后可查看工作圈")
        compose.onNodeWithText("暂时没有合适的人").assertExists()
        compose.onNodeWithText("完善「occupation」后再来看看").assertExists()
        compose.onNodeWithText("作息匹配").performClick()
        waitForText("填写作息习惯后可查看作息匹配")
    }

    @Test
    fun aTabLeftWhileItLoadsIsNoFailure() {
        signUp()
        openDiscover()
        // The stand-in answers one request at a time, so holding it keeps 附近 loading when 工作圈 replaces it.
        synchronized(backend) {
            compose.onNodeWithText("附近").performClick()
            compose.onNodeWithText("工作圈").performClick()
            // While the backend is held, the earlier cards stay on screen and the switch happens
            // without an error.
            compose.onNodeWithText("林小鹿").assertExists()
        }
        // Once the lock is released, the workplace tab's own message appears.
        waitForText("完善职业或行业后可查看工作圈")
    }

    @Test
    fun searchNarrowsTheCardsAndTheFeaturedCardLikesAndMessages() {
        signUp()
        openDiscover()
        // A query that matches no card shows the empty-result hint. Replacing it with a job title
        // narrows the list to one member and removes the others.
        compose.onNode(hasSetTextAction()).performTextInput("没有这个人")
        waitForText("换个标签或搜索词试试")
        compose.onNode(hasSetTextAction()).performTextReplacement("教师")
        waitForText("陈语桐")
        compose.onAllNodesWithText("林小鹿").assertCountEquals(0)
        compose.onNodeWithContentDescription("心动").performClick()
        waitForText("心动信号已发出")
        // Liking switches the button's content description, which is what marks it as liked.
        compose.onNodeWithContentDescription("已心动").assertExists()
        compose.onNodeWithText("私聊").performClick()
        // The messages tab still has no conversation for this new member.
        waitForText("暂无会话，去认识新朋友吧")
    }
}
