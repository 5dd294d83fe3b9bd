/*
 * Serializable access and refresh token pair; expiresIn falls back to zero when absent.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Int = 0
)
