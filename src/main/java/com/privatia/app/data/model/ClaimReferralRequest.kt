/*
 * Serializable one-field wrapper; code has no default, so decoding requires it.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClaimReferralRequest(val code: String)
