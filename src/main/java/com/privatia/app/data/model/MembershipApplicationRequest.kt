/*
 * Serializable request pairing a chosen plan ID with an optional payment note.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Input may omit paymentNote, which then decodes as null.
 */
@Serializable
data class MembershipApplicationRequest(
    val planId: String,
    val paymentNote: String? = null
)
