/*
 * Covers a member's profile page opened from the Home recommendations. The tests toggle a like and
 * check the list of sent likes. They also follow the send-message button, which either opens the
 * conversation or routes to the first unmet chat requirement.
 */
package com.privatia.app.ui

import com.privatia.app.data.api.unwrap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileDetailTest : ScreenTest() {
    /** Opens 林小鹿, the first of a new male member's recommendations on Home. */
    private fun openXiaolu() {
        tap("林小鹿")
        waitForText("基本资料")
    }

    /**
     * Ids of the members the signed-in user has liked, read through the repository rather than
     * from the screen.
     */
    private fun likedIds() = runBlocking { app.repository.sentLikes() }.map { it.toUser.id }

    @Test
    fun loadsMemberThenUnlikesAndLikes() {
        val me = signUp()
        val partner = Partner(XIAOLU)
        // The like is made before the app starts, so the profile must load already showing it.
        runBlocking { app.repository.likeUser(partner.id) }
        start()
        openXiaolu()
        // The like loaded with the profile; loading it counted as a visit in the stand-in.
        waitForText("已表达心动")
        waitForText("职业：产品经理")
        // The partner's own API must list the signed-in member among its visitors, proving that
        // opening the profile was recorded as a visit.
        assertTrue(runBlocking { unwrap { partner.api.visitors() } }.items.any { it.viewer.id == me.id })
        tap("已表达心动")
        waitForText("表达心动")
        assertEquals(emptyList<String>(), likedIds())
        tap("表达心动")
        waitForText("已表达心动")
        assertEquals(listOf(partner.id), likedIds())
    }

    @Test
    fun messageWithChatAllowedOpensThatConversationInMessages() {
        signUp()
        allowChat()
        start()
        openXiaolu()
        tap("发送消息")
        waitForText("发送")
        waitForText("林小鹿")
    }

    @Test
    fun messageWithRequirementMissingRoutesToIt() {
        signUp()
        start()
        openXiaolu()
        tap("发送消息")
        // With an incomplete profile the button routes to the profile form. After the full profile
        // is saved, it routes to the two-element real-name check, and after three messages are
        // sent it routes to the membership plans.
        waitForText("带 * 为必填项")
        runBlocking { app.repository.updateProfile(FULL_PROFILE) }
        tap("首页")
        openXiaolu()
        tap("发送消息")
        waitForText("姓名与身份证号码两要素核验")
        allowChat()
        runBlocking {
            val id = app.repository.openDirect(backend.memberIdByPhone(XIAOLU)!!).conversationId
            repeat(3) { app.repository.sendMessage(id, "你好$it") }
        }
        tap("首页")
        openXiaolu()
        tap("发送消息")
        waitForText("选择会员方案")
    }
}
