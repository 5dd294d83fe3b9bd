/*
 * Serializable reply whose conversationId becomes empty when the field is absent.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GreetingResponse(
    val conversationId: String = ""
)
