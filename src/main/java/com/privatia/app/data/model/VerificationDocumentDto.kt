/*
 * Holds one verification document's metadata; the defaults let decoding accept missing fields.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VerificationDocumentDto(
    val id: String = "",
    val kind: String = "",
    val originalName: String = "",
    val mimeType: String = "",
    val size: Int = 0,
)
