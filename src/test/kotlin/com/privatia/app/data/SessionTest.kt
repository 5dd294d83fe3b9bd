/*
 * Runs the app's repository against the test backend, end to end. Registration and login store a
 * session in TokenStore, a second store reads that session back, expired access tokens are renewed
 * with the refresh token, and logout clears everything. The last test drives two members through
 * many other calls to check that each reaches the backend and decodes.
 */
package com.privatia.app.data

import com.privatia.app.AppTest
import com.privatia.app.data.api.ApiClient
import com.privatia.app.data.local.TokenStore
import com.privatia.app.data.model.LoginResponse
import com.privatia.app.data.model.PasswordLoginRequest
import com.privatia.app.data.model.UserPreferences
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.data.repository.UploadFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionTest : AppTest() {
    /**
     * A getter, so each use reads the application's current repository.
     */
    private val repo get() = app.repository

    @Test
    fun registerStoresTheSessionAndMeAnswers() = runBlocking {
        val phone = newPhone()
        val registered = repo.register(phone, PASSWORD, "FEMALE")
        val me = repo.me()
        assertEquals(registered.id, me.id)
        assertEquals(phone, me.phone)
        assertEquals("FEMALE", me.profile?.gender)
        // Registration also stores the member's id and switches the logged-in flow to true.
        assertEquals(me.id, app.tokenStore.getUserId())
        assertTrue(app.tokenStore.isLoggedInFlow.first())
    }

    @Test
    fun logInAfterLogout() = runBlocking {
        val phone = newPhone()
        val id = signUp(phone = phone).id
        repo.logout()
        assertEquals(id, repo.login(phone, PASSWORD).id)
        assertEquals(id, repo.me().id)
    }

    @Test
    fun storedSessionSurvivesANewTokenStore() = runBlocking {
        val id = signUp().id
        // A second TokenStore on the same application context sees the saved tokens, and a
        // repository built on it is already signed in.
        val store = TokenStore(app)
        assertEquals(app.tokenStore.getAccessToken(), store.getAccessToken())
        assertEquals(id, AppRepository(ApiClient.create(store), store).me().id)
    }

    /**
     * Signs up, then logs in again while the backend's access-token lifetime is zero. The saved
     * session therefore holds an access token that has already expired, plus a refresh token the
     * later tests renew with.
     */
    private suspend fun signInWithExpiredToken(phone: String): LoginResponse {
        signUp(phone = phone)
        val lifetime = backend.accessTokenLifetimeMillis
        backend.accessTokenLifetimeMillis = 0
        val stale = try {
            // Calls the API directly and saves the returned tokens itself below, while the zero
            // lifetime is still in force.
            ApiClient.create(app.tokenStore).passwordLogin(PasswordLoginRequest(phone, PASSWORD)).data!!
        } finally {
            // The lifetime is restored in finally, so the renewal and any later logins get normal
            // tokens even if this login throws.
            backend.accessTokenLifetimeMillis = lifetime
        }
        app.tokenStore.saveSession(stale.accessToken, stale.refreshToken, phone, null)
        return stale
    }

    @Test
    fun expiredAccessTokenIsRenewed() = runBlocking {
        val phone = newPhone()
        val stale = signInWithExpiredToken(phone)
        assertEquals(phone, repo.me().phone)
        // The call succeeded, and afterwards both tokens differ from the stale pair: the renewal
        // replaced the refresh token as well.
        assertNotEquals(stale.accessToken, app.tokenStore.getAccessToken())
        assertNotEquals(stale.refreshToken, app.tokenStore.getRefreshToken())
    }

    @Test
    fun callsMadeAtOnceWithAnExpiredTokenShareOneRenewal() = runBlocking {
        val phone = newPhone()
        signInWithExpiredToken(phone)
        val renewals = backend.renewals
        // Three calls start at once on IO threads, all holding the expired token. runCatching
        // keeps each outcome as a Result, so a failure shows up in the comparison.
        val calls = List(3) { async(Dispatchers.IO) { runCatching { repo.me().phone } } }
        assertEquals(List(3) { Result.success(phone) }, calls.awaitAll())
        // The backend's renewal count must rise by exactly one: the concurrent calls wait on a
        // single refresh instead of each refreshing.
        assertEquals(renewals + 1, backend.renewals)
    }

    @Test
    fun logoutClearsTheSession() = runBlocking {
        signUp()
        repo.logout()
        assertNull(app.tokenStore.getAccessToken())
        assertNull(app.tokenStore.getRefreshToken())
        assertFalse(app.tokenStore.isLoggedInFlow.first())
    }

    @Test
    fun otherCallsReachTheBackendAndDecode() = runBlocking {
        val herPhone = newPhone()
        val her = signUp("MALE", herPhone)
        assertEquals("FEMALE", repo.updateGender("FEMALE").gender)
        assertTrue(repo.updatePreferences(UserPreferences(showDistance = true)).showDistance)
        assertTrue(repo.preferences().showDistance)
        repo.registerActivity("a1")
        repo.cancelActivity("a1")
        assertTrue(repo.myActivityRegistrations().isEmpty())
        val photo = UploadFile(byteArrayOf(1, 2, 3), "front.jpg", "image/jpeg")
        // Every call here is checked only through one decoded field, or an empty list.
        assertEquals("PENDING", repo.submitIdentityVerification("林小雨", "43010419950101002X", photo, null, null, null, null).realNameStatus)

        // A seeded member with a complete, verified profile: views her, likes her and greets her.
        val him = repo.login("13700000107", "seed1234")
        repo.profile(her.id)
        repo.likeUser(her.id)
        val conversationId = repo.greeting(her.id).conversationId
        assertTrue(conversationId.isNotEmpty())

        repo.login(herPhone, PASSWORD)
        // Switching back and liking him in return makes the likes mutual, which yields the single
        // match.
        repo.likeUser(him.id)
        assertEquals(listOf(him.id), repo.matches().map { it.partner.id })
        assertEquals(listOf(him.id), repo.visitors().map { it.viewer.id })
        val stats = repo.myStats()
        // One like each way, one profile view and one match give a count of 1 for each statistic.
        assertEquals(listOf(1, 1, 1, 1), listOf(stats.likesReceived, stats.likesSent, stats.visitors, stats.matches))
        assertEquals(conversationId, repo.conversations().single().conversationId)
    }
}
