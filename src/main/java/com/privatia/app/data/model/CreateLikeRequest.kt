/*
 * Serializable body naming the liked user; type falls back to "LIKE" when omitted.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateLikeRequest(
    val toUserId: String,
    val type: String = "LIKE",
)
