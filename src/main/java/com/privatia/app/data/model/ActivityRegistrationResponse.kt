/*
 * Serializable registration result; orderId may be null, and missing needPayment or message decode
 * as false or empty.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ActivityRegistrationResponse(
    val orderId: String? = null,
    val needPayment: Boolean = false,
    val message: String = ""
)
