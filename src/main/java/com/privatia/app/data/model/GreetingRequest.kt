/*
 * Serializable greeting request; toUserId is required, and content may be null.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GreetingRequest(
    val toUserId: String,
    val content: String? = null
)
