package com.privatia.app.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.privatia.app.AppTest
import com.privatia.app.MainActivity
import com.privatia.app.data.api.PrivaTiaApi
import com.privatia.app.data.api.unwrap
import com.privatia.app.data.model.CreateLikeRequest
import com.privatia.app.data.model.PasswordLoginRequest
import com.privatia.app.data.model.SendMessageRequest
import com.privatia.app.data.model.UpdateProfileRequest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create

/** A member signed in to the stand-in with a client of its own (a seed member's password is seed1234). */
class Partner(phone: String, password: String = "seed1234") {
    private var token = ""
    val api: PrivaTiaApi = Retrofit.Builder().baseUrl(System.getProperty("privatia.apiBaseUrl")!!)
        .client(OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }.build())
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build().create()
    val id: String = runBlocking { unwrap { api.passwordLogin(PasswordLoginRequest(phone, password)) } }.let { token = it.accessToken; it.user!!.id }
}

const val XIAOLU = "13700000101" // 林小鹿, a verified paid member

val FULL_PROFILE = UpdateProfileRequest(birthday = "1995-01-01", height = 175, district = "岳麓区", occupation = "工程师", bio = "认真生活")

/** Meets the chat rules but membership: a complete profile and a real-name check. */
fun AppTest.allowChat() = runBlocking {
    app.repository.updateProfile(FULL_PROFILE)
    app.repository.submitTwoElementIdentity("张三", "110101199001011234", true)
}

/** Clicks the node showing [text] once it shows (through its click action: Robolectric's font metrics squeeze some rows). */
fun AppTest.tap(text: String) {
    waitForText(text)
    compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
}

/** Base of these screen tests: the launched MainActivity is closed after each test, else it keeps Compose busy in the next. */
abstract class ScreenTest : AppTest() {
    private var scenario: ActivityScenario<MainActivity>? = null

    fun start() { scenario = launch() }

    @After
    fun close() { scenario?.close() }
}

class MessagesTest : ScreenTest() {
    @Test
    fun matchListsConversationWithUnreadThenOpenReadsAndSends() {
        val me = signUp()
        allowChat()
        val partner = Partner(XIAOLU)
        val conversationId = runBlocking {
            app.repository.likeUser(partner.id)
            val id = unwrap { partner.api.createLike(CreateLikeRequest(me.id)) }.conversationId!!
            unwrap { partner.api.sendMessage(id, SendMessageRequest(content = "你好，我是小鹿")) }
            id
        }
        start()
        tap("消息")
        waitForText("你好，我是小鹿")
        // The unread count shows on the conversation and on the tab's badge.
        waitFor(10_000) { compose.onAllNodesWithText("1").fetchSemanticsNodes().size == 2 }
        tap("林小鹿")
        waitForText("发送")
        waitFor(10_000) { compose.onAllNodesWithText("1").fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("很高兴认识你")
        tap("发送")
        waitFor(10_000) { compose.onAllNodes(hasText("很高兴认识你") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        val seen = runBlocking { unwrap { partner.api.messages(conversationId) } }.items.map { it.content }
        assertEquals(listOf("你好，我是小鹿", "很高兴认识你"), seen)
    }

    @Test
    fun aConversationLeftWhileItLoadsIsNoFailure() {
        signUp()
        allowChat()
        runBlocking { app.repository.openDirect(backend.memberIdByPhone("13700000102")!!) }
        start()
        tap("消息")
        waitForText("陈语桐")
        // The stand-in answers one request at a time, so holding it keeps the conversation loading when it is left.
        synchronized(backend) {
            tap("陈语桐")
            tap("返回")
            // No toast (the snackbar, which alone can be dismissed) shows.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)).assertCountEquals(0)
        }
        waitForText("陈语桐")
    }

    @Test
    fun pastFreeLimitWithoutMembershipShowsRuleAndRoutesToMembership() {
        signUp()
        allowChat()
        runBlocking {
            val id = app.repository.openDirect(backend.memberIdByPhone("13700000102")!!).conversationId
            repeat(3) { app.repository.sendMessage(id, "你好$it") }
        }
        start()
        tap("消息")
        tap("陈语桐")
        waitForText("3条免费消息已用完，开通会员后可继续聊天")
        tap("开通会员")
        waitForText("选择会员方案")
    }
}
