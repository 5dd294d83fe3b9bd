/*
 * Builds the Retrofit `PrivaTiaApi` on an OkHttp client that puts the stored access token on each
 * request and renews it when a 401 arrives. The interceptor reads the token from `TokenStore` for
 * every call. The authenticator compares the token the failed request carried with the stored one.
 * It then either retries with the newer stored token or refreshes through a second client that has
 * no interceptor, saving the new pair before retrying. Both clients decode through the one `json`
 * instance via `retrofit()`.
 */
package com.privatia.app.data.api

import com.privatia.app.BuildConfig
import com.privatia.app.data.local.TokenStore
import com.privatia.app.data.model.RefreshTokenRequest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create

object ApiClient {
    /**
     * `ignoreUnknownKeys` lets a response carry fields the model classes don't declare without
     * failing to decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun create(tokenStore: TokenStore): PrivaTiaApi {
        // A JVM system property named `privatia.apiBaseUrl`, when set, takes precedence over the
        // build-time URL.
        val baseUrl = System.getProperty("privatia.apiBaseUrl") ?: BuildConfig.API_BASE_URL
        val auth = Interceptor { chain ->
            val token = runBlocking { tokenStore.getAccessToken() }
            val request = chain.request().newBuilder()
            // When the stored token is null or blank, the request goes out with no Authorization
            // header.
            if (!token.isNullOrBlank()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        // 刷新用的实例不带 Authenticator，刷新失败时不会再次进入续期。
        val refreshApi = retrofit(baseUrl, OkHttpClient.Builder().build())
        // 访问令牌过期（401）时用刷新令牌换一对新令牌并保存，只重试一次。
        // 续期逐个进行；已被其他请求续期过的，直接用保存的新令牌重试。
        val renew = object : Authenticator {
            override fun authenticate(route: Route?, response: Response): Request? {
                // A non-null `priorResponse` means this 401 answered a request the authenticator
                // already rebuilt. Returning null hands that 401 to the caller.
                if (response.priorResponse != null) return null
                // `sent` is the token the failed request carried, or null if it had none.
                val sent = response.request.header("Authorization")?.removePrefix("Bearer ")
                val accessToken = synchronized(this) {
                    runBlocking {
                        val stored = tokenStore.getAccessToken()
                        // Example: request A sent t1 while another thread already stored t2. Then
                        // `stored != sent`, and t2 is reused without calling refresh.
                        if (!stored.isNullOrBlank() && stored != sent) return@runBlocking stored
                        val refreshToken = tokenStore.getRefreshToken()
                        if (refreshToken.isNullOrBlank()) return@runBlocking null
                        // Any failure, whether from the network or thrown by `unwrap`, becomes
                        // null, so the original 401 reaches the caller. On success `phone` and
                        // `userId` are passed to `saveSession` as null.
                        runCatching { unwrap { refreshApi.refresh(RefreshTokenRequest(refreshToken)) } }.getOrNull()
                            ?.also { tokenStore.saveSession(it.accessToken, it.refreshToken, phone = null, userId = null) }
                            ?.accessToken
                    }
                } ?: return null
                // `header()` replaces the old Authorization value instead of adding a second one.
                return response.request.newBuilder().header("Authorization", "Bearer $accessToken").build()
            }
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(auth)
            .authenticator(renew)
            .build()
        return retrofit(baseUrl, client)
    }

    private fun retrofit(baseUrl: String, client: OkHttpClient): PrivaTiaApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create()
}
