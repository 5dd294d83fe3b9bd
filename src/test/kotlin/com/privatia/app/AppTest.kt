package com.privatia.app

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.privatia.app.data.model.AuthMeResponse
import com.privatia.stub.StubBackend
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests: the app as PrivaTiaApplication builds it, against the stand-in backend of stubs/, which the
 * base-URL setting points at. Every test starts signed out.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * The screens' coroutines resume on the main thread, as on a device. With the rule's default dispatcher they
     * resumed on OkHttp's threads, and a state written there during a composition was now and then never shown.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    /**
     * Outside the compose rule: runs what a test and the rule's teardown leave on the main looper. Robolectric would drop
     * it, and Compose's process-wide AndroidUiDispatcher.Main, still waiting for that message, would never run again.
     */
    @get:Rule(order = -2)
    val settleMainLooper = object : ExternalResource() {
        override fun after() = shadowOf(Looper.getMainLooper()).idle()
    }

    val app: PrivaTiaApplication get() = PrivaTiaApplication.instance
    val backend: StubBackend get() = stub

    @Before
    fun signOut() = runBlocking { app.tokenStore.clear() }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Registers a new member through the app's repository, which stores the session. */
    fun signUp(gender: String = "MALE", phone: String = newPhone()): AuthMeResponse =
        runBlocking { app.repository.register(phone, PASSWORD, gender) }

    /**
     * Waits for [condition], letting the main looper run as time passes, as a device's main thread does: a frame's
     * time for each frame that the rule advances.
     */
    fun waitFor(timeoutMillis: Long = 20_000, condition: () -> Boolean) = compose.waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        condition()
    }

    fun waitForText(text: String, substring: Boolean = false) = waitFor {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitGone(text: String) = waitFor(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    companion object {
        const val PASSWORD = "secret123"
        private var phones = 0
        private lateinit var stub: StubBackend

        fun newPhone(): String = "139%08d".format(++phones)

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // A fresh stand-in for each test class, so no class sees another's members, likes or blocks.
            stub = StubBackend()
            System.setProperty("privatia.apiBaseUrl", stub.start())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = stub.shutdown()
    }
}
