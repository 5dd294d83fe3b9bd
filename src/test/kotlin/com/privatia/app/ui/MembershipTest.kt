/*
 * Applies for membership from the Mine tab. A plan that needs workplace verification stays
 * disabled, a note is typed and sent with the application, the button then turns to pending and
 * disabled, and the backend keeps the note.
 */
package com.privatia.app.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

class MembershipTest : ScreenTest() {
    @Test
    fun applicationIsSubmittedWithNoteThenPendingAndIneligiblePlanStaysDisabled() {
        val me = signUp()
        start()
        tap("我的")
        tap("会员中心")
        waitForText("提交开通申请")
        // The scrollable plans list is scrolled down to the disabled plan and later back to the
        // top before submitting.
        val plans = compose.onNode(hasScrollToNodeAction())
        plans.performScrollToNode(hasText("完成职场认证后申请"))
        compose.onNodeWithText("完成职场认证后申请").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("微信转账")
        plans.performScrollToIndex(0)
        // The text can match more than one node, so the first one is clicked through its click
        // action.
        compose.onAllNodesWithText("提交开通申请").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("审核中")
        compose.onAllNodesWithText("审核中").onFirst().assertIsNotEnabled()
        // The backend stored the typed note under this member's id.
        assertEquals("微信转账", backend.membershipNote(me.id))
    }
}
