/*
 * Body for phone-and-password login. Neither field has a default, so both must be supplied.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PasswordLoginRequest(
    val phone: String,
    val password: String,
)
