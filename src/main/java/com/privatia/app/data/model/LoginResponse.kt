/*
 * Login result holding tokens; decoding requires both token fields, others default.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Int = 0,
    val user: AuthUserBrief? = null
)
