/*
 * Drives the Mine tab's pages through the running MainActivity. Each test signs up a member, opens
 * one page with openPage, and fills fields through their visible labels with type. It then taps
 * buttons and checks either the text on screen or the account state read back through
 * app.repository. pickImage answers the activity's content-picker request with a registered
 * content URI, so uploads have real bytes to send. waitForToast advances the main looper past a
 * toast's lifetime, so a test can trigger several toasts one after another.
 */
package com.privatia.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.privatia.app.AppTest
import com.privatia.app.MainActivity
import java.io.ByteArrayInputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Mine tab's pages, driven through MineScreen in the running app (a tall screen, so no page needs scrolling). */
@Config(qualifiers = "h2400dp")
class MineTest : AppTest() {
    /**
     * Waits for the Mine tab label before tapping it, then waits for the entry itself, so each tap
     * lands only after that content has composed. The scenario is returned for tests that must
     * reach the activity, such as pickImage.
     */
    private fun openPage(entry: String): ActivityScenario<MainActivity> = launch().also {
        waitForText("我的")
        tap("我的")
        waitForText(entry)
        tap(entry)
    }

    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
    }

    /**
     * performTextReplacement replaces the field's whole content rather than appending. Typing the
     * same label twice in a test therefore overwrites the earlier value, which the validation test
     * relies on.
     */
    private fun type(label: String, value: String) {
        compose.onNodeWithText(label).performTextReplacement(value)
    }

    /** Taps the picker button and answers the system picker's GET_CONTENT with a readable image. */
    private fun pickImage(scenario: ActivityScenario<MainActivity>, button: String) {
        // The picker launch is recorded only once the button is tapped, so the tap must come
        // before nextStartedActivityForResult is read inside onActivity.
        tap(button)
        val uri = Uri.parse("content://com.privatia.test/photo.jpg")
        scenario.onActivity {
            // The URI must resolve before the result is delivered, because the screen may read it
            // as soon as it arrives; the three bytes give the upload a non-empty body.
            shadowOf(it.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(byteArrayOf(1, 2, 3)) }
            val started = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, started.action)
            // Delivering RESULT_OK with the URI as data stands for the user choosing that image in
            // the system picker.
            shadowOf(it).receiveResult(started, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /** Waits for a toast, then lets its time run out so that the next one can show. */
    private fun waitForToast(text: String) {
        waitForText(text)
        // Five seconds on the paused main looper's clock is longer than both standard toast
        // durations (2 and 3.5 seconds), so the current toast has expired before the test moves
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    /**
     * Fills every starred field except the nickname, which signUp already set and the tests wait
     * for before calling this.
     */
    private fun fillRequired() {
        type("生日 *", "1995-08-18")
        type("身高（厘米）*", "175")
        type("区县 *", "岳麓区")
        type("职业 *", "教师")
        type("自我介绍 *", "周末爱爬山")
    }

    @Test
    fun profileFormChecksItsFieldsThenSaves() {
        val nickname = signUp().profile!!.nickname!!
        openPage("编辑资料")
        waitForText(nickname)
        tap("保存资料")
        waitForToast("请填写所有带 * 的必填资料")
        fillRequired()
        // This birthday has the right pattern but no such day exists (30 February), so this step
        // checks that the date is validated as a real date, not only matched against a format.
        type("生日 *", "1995-02-30")
        tap("保存资料")
        waitForToast("生日格式不正确，请填写如 1995-08-18")
        // A date written in Chinese form is accepted; the final assertion expects it saved as
        // 1995-08-08.
        type("生日 *", "1995年8月8日")
        // 221 is one above the range named in the toast; 220 below checks that the upper bound
        // itself is accepted.
        type("身高（厘米）*", "221")
        tap("保存资料")
        waitForToast("身高请填写 140 至 220 厘米")
        type("身高（厘米）*", "220")
        tap("保存资料")
        waitForText("个人资料已保存")
        // Reads the saved profile back through the repository, so the check covers what was
        // stored, not just the confirmation text.
        val profile = runBlocking { app.repository.me() }.profile!!
        assertEquals(listOf("1995-08-08", 220, "岳麓区", "周末爱爬山"), listOf(profile.birthday, profile.height, profile.district, profile.bio))
    }

    @Test
    fun profileSaveUploadsThePickedPhoto() {
        val nickname = signUp().profile!!.nickname!!
        val scenario = openPage("编辑资料")
        waitForText(nickname)
        pickImage(scenario, "从相册选择照片")
        // The change-photo label (更换照片) replaces the pick label only once the picker result has
        // arrived, which guards against saving before the image is held.
        waitForText("更换照片")
        fillRequired()
        tap("保存资料")
        waitForText("个人资料已保存")
        // Exactly one photo must exist after saving, showing the picked image was uploaded once.
        assertEquals(1, runBlocking { app.repository.me() }.photos?.size)
    }

    @Test
    fun leavingTheProfileWithUnsavedEditsAsksFirst() {
        val nickname = signUp().profile!!.nickname!!
        openPage("编辑资料")
        waitForText(nickname)
        // With no edits, Back leaves at once and the Mine page (with its verification-centre
        // entry) shows; no dialog appears.
        tap("返回")
        waitForText("认证中心")
        tap("编辑资料")
        waitForText(nickname)
        type("城市", "株洲")
        // After editing the city, Back asks first. Continue-editing (继续编辑) keeps the typed value
        // on screen, and discard (放弃修改) then leaves.
        tap("返回")
        tap("继续编辑")
        waitForText("株洲")
        tap("返回")
        tap("放弃修改")
        waitForText("认证中心")
    }

    @Test
    fun identityCheckAndWorkProofChangeTheVerificationStatus() {
        signUp()
        val scenario = openPage("认证中心")
        // The status text is two lines: real-name status, then workplace status, both initially
        // not verified.
        waitForText("实名认证：未认证\n职场认证：未认证")
        type("真实姓名", "张小明")
        type("身份证号码", "43010219950818123X")
        // onNode fails if more than one node matches, so this relies on the consent switch being
        // the only toggleable node on the page.
        compose.onNode(isToggleable()).performClick()
        tap("提交实名认证")
        // Real-name verification passes immediately, while the workplace proof below only moves to
        // under review (审核中).
        waitForText("实名认证：已通过\n职场认证：未认证")
        type("工作单位", "湘雅医院")
        type("岗位", "护士")
        pickImage(scenario, "选择证明图片")
        tap("提交职场认证")
        waitForText("实名认证：已通过\n职场认证：审核中")
    }

    @Test
    fun safetyCentreUnblocksAndLogsOutEverywhere() {
        // The block is arranged directly on the backend before the app starts, so the Safety
        // Centre opens with one blocked user listed.
        backend.block(signUp().id, "s01")
        openPage("安全中心")
        waitForText("林小鹿")
        tap("解除阻止")
        waitForText("暂无阻止的用户")
        // Confirms the unblock reached the account, not just the list on screen.
        assertTrue(runBlocking { app.repository.blockedUsers() }.isEmpty())
        tap("退出所有设备")
        // Logging out of all devices needs a confirmation tap; afterwards the login screen shows.
        tap("全部退出")
        waitForText("登录")
    }

    @Test
    fun passwordChangeSignsOutAndTheOldPasswordFails() {
        val phone = signUp().phone
        openPage("设置")
        tap("修改密码")
        type("当前密码", PASSWORD)
        type("新密码", "newsecret9")
        type("确认新密码", "newsecret8")
        tap("确认修改")
        // The confirmation differs from the new password by one character, so the mismatch toast
        // must appear and the password must stay unchanged.
        waitForToast("两次输入的新密码不一致")
        type("确认新密码", "newsecret9")
        tap("确认修改")
        waitForText("登录")
        // After the change the app returns to login; the old password must now fail, and the login
        // with the new one below throws, failing the test, if it is refused.
        assertTrue(runCatching { runBlocking { app.repository.login(phone, PASSWORD) } }.isFailure)
        runBlocking { app.repository.login(phone, "newsecret9") }
    }

    @Test
    fun claimingAnInviteCodeChecksItThenBinds() {
        signUp()
        openPage("邀请好友")
        // A five-character code is refused before any binding happens; the six-character code that
        // follows binds to its owner, whose nickname is then shown.
        type("好友的邀请码", "LXL01")
        tap("绑定邀请码")
        waitForText("请输入正确邀请码")
        type("好友的邀请码", "LXL001")
        tap("绑定邀请码")
        waitForText("已绑定邀请人：林小鹿")
    }
}
