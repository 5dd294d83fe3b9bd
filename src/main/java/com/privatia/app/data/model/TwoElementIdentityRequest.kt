/*
 * Holds a full name, ID number and privacy-consent flag, serializable with kotlinx.serialization.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TwoElementIdentityRequest(
    val fullName: String,
    val idNumber: String,
    val privacyConsent: Boolean,
)
