/*
 * Keeps the login session (tokens, phone, user id, nickname) in the app's Preferences DataStore
 * and reads it back. Writes go through a single edit in saveSession or clear. Reads either follow
 * changes as flows or take one snapshot with first(). Login state depends only on the access
 * token.
 */
package com.privatia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class TokenStore(private val context: Context) {
    private val accessKey = stringPreferencesKey("access_token")
    private val refreshKey = stringPreferencesKey("refresh_token")
    private val phoneKey = stringPreferencesKey("phone")
    private val userIdKey = stringPreferencesKey("user_id")
    private val nicknameKey = stringPreferencesKey("nickname")

    val accessTokenFlow: Flow<String?> = context.dataStore.data.map { it[accessKey] }
    /**
     * A missing or blank access token counts as logged out, whatever refresh token is stored.
     */
    val isLoggedInFlow: Flow<Boolean> = accessTokenFlow.map { token ->
        !token.isNullOrBlank()
    }

    suspend fun saveSession(
        accessToken: String,
        refreshToken: String,
        phone: String?,
        userId: String?,
        nickname: String? = null
    ) {
        // All keys are written in one edit, so a reader never sees a new access token paired with
        // the old refresh token.
        context.dataStore.edit { prefs ->
            prefs[accessKey] = accessToken
            prefs[refreshKey] = refreshToken
            // Null or blank optional values leave any earlier stored value in place. For example,
            // saving a session with no nickname keeps the previous nickname.
            if (!phone.isNullOrBlank()) prefs[phoneKey] = phone
            if (!userId.isNullOrBlank()) prefs[userIdKey] = userId
            if (!nickname.isNullOrBlank()) prefs[nicknameKey] = nickname
        }
    }

    suspend fun getAccessToken(): String? {
        // first() takes the current snapshot once and waits until the DataStore has loaded.
        return context.dataStore.data.first()[accessKey]
    }

    suspend fun getRefreshToken(): String? {
        return context.dataStore.data.first()[refreshKey]
    }
    
    suspend fun getPhone(): String? {
        return context.dataStore.data.first()[phoneKey]
    }

    suspend fun getUserId(): String? {
        return context.dataStore.data.first()[userIdKey]
    }

    suspend fun getNickname(): String? {
        return context.dataStore.data.first()[nicknameKey]
    }

    suspend fun clear() {
        // Removes every key in this DataStore, including keys this class does not declare.
        context.dataStore.edit { it.clear() }
    }
}
