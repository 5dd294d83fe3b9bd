/*
 * Holds a verification record with its documents; absent fields decode to defaults, and status
 * becomes NOT_STARTED.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VerificationRecordDto(
    val id: String = "",
    val type: String = "",
    val status: String = "NOT_STARTED",
    val rejectReason: String? = null,
    val documents: List<VerificationDocumentDto> = emptyList(),
)
