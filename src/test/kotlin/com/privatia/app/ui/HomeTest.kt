/*
 * Tests the home screen: recommendations and likes, a mutual like opening a chat, home staying
 * usable when every load is refused, and a tour through refresh, activities, membership,
 * notifications and a profile. Seeded members act through Partner clients of their own.
 */
package com.privatia.app.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.privatia.app.AppTest
import com.privatia.app.data.api.unwrap
import com.privatia.app.data.model.CreateLikeRequest
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w393dp-h851dp")
class HomeTest : AppTest() {
    /** A seed member likes [memberId] through its own client. */
    private fun seedLikes(phone: String, memberId: String) =
        runBlocking { Partner(phone).api.createLike(CreateLikeRequest(memberId)) }

    /**
     * Finds the heart inside the card that shows the nickname. After a like, its description
     * changes to the liked form.
     */
    private fun heart(nickname: String, description: String = "喜欢") =
        compose.onNode(hasContentDescription(description) and hasAnyAncestor(hasText(nickname)))

    @Test
    fun recommendationsAreLikedAndAMutualLikeOpensMessages() {
        val me = signUp()
        // This seeded member likes the new member first, so liking 陈语桐 later on home is mutual and
        // opens a chat.
        seedLikes("13700000102", me.id)
        launch()
        waitForText("林小鹿")
        compose.onAllNodesWithText("系统管理员").assertCountEquals(0)
        heart("林小鹿").performScrollTo().performClick()
        waitForText("喜欢已发送，对方也喜欢你后即可私聊")
        // assertExists throws until the heart shows the liked description, so the check is retried
        // inside waitFor.
        waitFor(10_000) { runCatching { heart("林小鹿", "已喜欢").assertExists() }.isSuccess }
        heart("陈语桐").performScrollTo().performClick()
        waitForText("你们互相喜欢，已经开启私聊")
        waitForText("打个招呼吧")
        compose.onNodeWithText("陈语桐").assertExists()
    }

    @Test
    fun homeStandsWhenItsLoadsFail() {
        val phone = signUp().phone
        // Another device signs every session out, so each of Home's loads is refused.
        runBlocking { unwrap { Partner(phone, PASSWORD).api.logoutAll() } }
        launch()
        waitForText("登录已失效，请重新登录")
        // The activities load follows the refused recommendations at once.
        Thread.sleep(1_000)
        compose.waitForIdle()
        // The recommendations heading is still shown, so the failed loads did not replace the
        // screen.
        compose.onNodeWithText("为我推荐").assertExists()
    }

    @Test
    fun refreshActivityMembershipBellAndProfileOpen() {
        val me = signUp()
        // This seeded member's like produces the notification and the badge count of 1 checked
        // below.
        seedLikes("13700000104", me.id)
        launch()
        waitForText("林小鹿")
        backend.block("s01", me.id)
        compose.onNodeWithText("换 一 批").performClick()
        // After the block, refreshing must drop 林小鹿 from the recommendations.
        waitGone("林小鹿")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("本周热门活动"))
        compose.onNodeWithText("岳麓山周末徒步交友").assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("会员中心"))
        compose.onNodeWithText("会员中心").performClick()
        waitForText("织爱会员")
        compose.onNodeWithText("← 返回发现").performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("为我推荐"))
        // The badge shows the one like received.
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithContentDescription("通知").performClick()
        waitForText("刘思雨对你表达了心动", substring = true)
        compose.onNodeWithText("返回").performClick()
        waitForText("刘思雨")
        compose.onNodeWithText("刘思雨").performScrollTo().performClick()
        waitForText("表达心动")
        compose.onNodeWithText("‹").performClick()
        waitForText("为我推荐")
        compose.onNodeWithContentDescription("换一批").performClick()
        waitForText("发现心动")
    }
}
