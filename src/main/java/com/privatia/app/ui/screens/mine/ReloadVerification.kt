package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

import com.privatia.app.data.repository.AppRepository

/**
 * Reads the verification status and the profile's missing fields into the verification centre's
 * texts. Errors reach the caller.
 */
internal suspend fun reloadVerification(
    repo: AppRepository,
    statusText: MutableState<String>,
    missingText: MutableState<String>,
) {
    val summary = repo.verificationSummary()
    val readiness = repo.profileReadiness()
    statusText.value = "实名认证：" + verificationStatusLabel(summary.realNameStatus) +
        "\n职场认证：" + verificationStatusLabel(summary.workStatus)
    missingText.value = readiness.missingFields.joinToString("、", transform = VerificationMissingLabel)
}

private fun verificationStatusLabel(status: String) = when (status) {
    "NOT_STARTED" -> "未认证"
    "PENDING" -> "审核中"
    "APPROVED", "VERIFIED" -> "已通过"
    "REJECTED" -> "未通过"
    else -> status
}
