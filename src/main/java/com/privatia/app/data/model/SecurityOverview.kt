/*
 * Serializable record of security fields where every property has a default, so decoding accepts
 * input that omits any of them.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SecurityOverview(
    val phoneMasked: String = "",
    val hasPassword: Boolean = false,
    val lastLoginAt: String? = null,
    val accountCreatedAt: String? = null,
    val activeSessions: Int = 0,
    val blockedCount: Int = 0,
    val realNameStatus: String = "NOT_STARTED"
)
