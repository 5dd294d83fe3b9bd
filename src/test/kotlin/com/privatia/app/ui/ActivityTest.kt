/*
 * Tests the activities tab: category chips filter the list, and registering from the list or from
 * the detail updates the count, the button and the backend's registrations.
 */
package com.privatia.app.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ActivityTest : ScreenTest() {
    /**
     * Reads the registrations from the backend through the repository, independent of what the
     * screen shows.
     */
    private fun registeredIds() = runBlocking { app.repository.myActivityRegistrations() }.map { it.activity.id }

    @Test
    fun chipsFilterAndRegisteringChangesCountButtonAndDetail() {
        signUp()
        // a1 is registered before launch, so it should show as registered under its chip.
        runBlocking { app.repository.registerActivity("a1") }
        // The count is read before registering, so after registering a2 its card must show exactly
        // count + 1.
        val count = runBlocking { app.repository.activities() }.first { it.id == "a2" }.registeredCount!!
        start()
        tap("活动")
        tap("户外")
        // a1 shows as registered once my registrations have loaded.
        waitForText("已报名")
        compose.onAllNodesWithText("周五咖啡轻社交").assertCountEquals(0)
        tap("轻社交")
        waitForText("周五咖啡轻社交")
        compose.onAllNodesWithText("岳麓山周末徒步交友").assertCountEquals(0)
        tap("立即报名")
        waitForText("${count + 1} 人已报名")
        waitForText("已报名")
        // Both registrations reach the backend, with the earlier one first.
        assertEquals(listOf("a1", "a2"), registeredIds())
        // The detail reads its state from my registrations.
        tap("周五咖啡轻社交")
        waitForText("已报名成功")
    }

    @Test
    fun detailRegisters() {
        signUp()
        start()
        tap("活动")
        tap("户外")
        tap("岳麓山周末徒步交友")
        tap("立即报名")
        waitForText("已报名成功")
        assertEquals(listOf("a1"), registeredIds())
    }
}
