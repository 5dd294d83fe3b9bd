/*
 * Bundles verification records with real-name, real-person and work status into one serializable
 * value.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode to empty records, false flags, a zero count and NOT_STARTED
 * statuses.
 */
@Serializable
data class VerificationSummary(
    val records: List<VerificationRecordDto> = emptyList(),
    val isRealNameVerified: Boolean = false,
    val isRealPersonVerified: Boolean = false,
    val verifiedCount: Int = 0,
    val realNameStatus: String = "NOT_STARTED",
    val workStatus: String = "NOT_STARTED"
)
