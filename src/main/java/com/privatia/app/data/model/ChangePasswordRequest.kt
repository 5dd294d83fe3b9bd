/*
 * Serializable pair of current and new password strings; both fields are required.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String
)
