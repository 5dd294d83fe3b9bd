/*
 * Checks rules the data layer applies on its own: how unwrap turns failed envelopes and HTTP
 * errors into ApiException messages, how register cleans the phone and invite code before sending
 * them, and which recommendations are filtered out. The repository tests run against a
 * MockWebServer that answers from a queue and records every request.
 */
package com.privatia.app.data

import com.privatia.app.AppTest
import com.privatia.app.data.api.ApiClient
import com.privatia.app.data.api.ApiException
import com.privatia.app.data.api.unwrap
import com.privatia.app.data.model.ApiEnvelope
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class RulesTest : AppTest() {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, and stopServer
     * shuts it down afterwards.
     */
    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    /** The app's repository on a recording server that answers each call with the given data. */
    private fun repoAnswering(vararg data: String): AppRepository {
        // Each value is wrapped in a success envelope with code 0 and queued, so answers come back
        // in call order. The queue needs one answer for each request the repository makes.
        data.forEach { server.enqueue(MockResponse().setBody("""{"code":0,"message":"ok","data":$it}""")) }
        val backendUrl = System.getProperty("privatia.apiBaseUrl")
        // The base-URL property points at the mock server only while this client is built and is
        // restored in finally. The rest of the test class keeps using the test backend.
        System.setProperty("privatia.apiBaseUrl", server.url("/api/v1/").toString())
        try {
            return AppRepository(ApiClient.create(app.tokenStore), app.tokenStore)
        } finally {
            System.setProperty("privatia.apiBaseUrl", backendUrl)
        }
    }

    /**
     * Returns the message of the exception unwrap throws. The cast fails the test if unwrap
     * succeeds or throws a different type.
     */
    private fun failure(call: suspend () -> ApiEnvelope<String>): String? =
        runBlocking { runCatching { unwrap(call) }.exceptionOrNull() as ApiException }.message

    /**
     * Throws the same exception Retrofit raises for a non-2xx response, carrying the given body.
     */
    private fun httpError(code: Int, body: String): Nothing =
        throw HttpException(Response.error<Any>(code, body.toResponseBody()))

    @Test
    fun unwrapErrorPaths() {
        // A nonzero code shows the envelope's message, and falls back to the code in brackets when
        // the message is empty. HTTP errors use the body's message when there is one, else the
        // status: a 502 without a message and a 500 with HTML both fall back.
        assertEquals("验证码错误", failure { ApiEnvelope(1001, "验证码错误", "data") })
        assertEquals("请求失败(1001)", failure { ApiEnvelope(1001, "", "data") })
        assertEquals("数据为空", failure { ApiEnvelope(0, "", null) })
        assertEquals("登录已过期", failure { httpError(401, """{"code":401,"message":"登录已过期"}""") })
        assertEquals("请求失败(502)", failure { httpError(502, """{"code":502}""") })
        assertEquals("请求失败(500)", failure { httpError(500, "<html>oops</html>") })
    }

    @Test
    fun phoneAndInviteCodeAreCleanedBeforeSending() = runBlocking {
        val session = """{"accessToken":"a1","refreshToken":"r1"}"""
        val me = """{"id":"u1","phone":"13800138000"}"""
        // Each registration consumes two answers, a session and then a profile, so four are queued
        // for the two calls.
        val repo = repoAnswering(session, me, session, me)
        repo.register("+86 138-0013-8000", PASSWORD, "FEMALE", " ab12 ")
        repo.register("138 0013 8000", PASSWORD, "MALE", "   ")
        val bodies = (1..4).map { server.takeRequest() }.filter { it.path == "/api/v1/auth/register" }
            .map { Json.parseToJsonElement(it.body.readUtf8()).jsonObject }
        // "+86 138-0013-8000" and "138 0013 8000" are both sent as 13800138000. " ab12 " is
        // trimmed and upper-cased, and a blank code is left out of the body altogether.
        assertEquals(listOf("13800138000", "13800138000"), bodies.map { it.text("phone") })
        assertEquals("AB12", bodies[0].text("inviteCode"))
        assertFalse("inviteCode" in bodies[1])
    }

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    @Test
    fun recommendationsHideTheSystemAccountAndAgesNotAboveZero() = runBlocking {
        val repo = repoAnswering(
            """{"items":[{"userId":"1","nickname":"系统管理员","age":30},{"userId":"2","nickname":"小周","age":0},
            {"userId":"3","nickname":"小吴"},{"userId":"4","nickname":"小郑","age":-1},{"userId":"5","nickname":"小王","age":26}]}"""
        )
        // Only member 5 stays. Member 1 is dropped for the system nickname, 2 for age 0, 3 for
        // having no age and 4 for age -1.
        assertEquals(listOf("5"), repo.recommendations().map { it.userId })
    }
}
