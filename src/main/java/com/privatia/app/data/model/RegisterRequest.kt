/*
 * Serializable registration payload; nickname and inviteCode are optional and default to null when
 * omitted.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val phone: String,
    val password: String,
    val nickname: String? = null,
    val gender: String,
    val inviteCode: String? = null
)
