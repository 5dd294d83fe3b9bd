/*
 * Serializable request body holding a refresh token, which has no default and must be present when
 * decoded.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String,
)
