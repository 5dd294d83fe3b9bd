/*
 * Serializable user summary: id and phone are required, and role defaults to USER.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthUserBrief(
    val id: String,
    val phone: String,
    val role: String = "USER",
)
