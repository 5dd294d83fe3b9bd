/*
 * Claims the referral code held in Compose state through the repository, refreshes the dashboard
 * and reports the outcome by toast, setting a busy flag while it runs.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.ReferralDashboard
import com.privatia.app.data.repository.AppRepository

internal suspend fun claimReferralCode(
    onToast: (String) -> Unit,
    repo: AppRepository,
    claimCode: MutableState<String>,
    claiming: MutableState<Boolean>,
    dashboard: MutableState<ReferralDashboard?>,
) {
    val code = claimCode.value
    // Codes shorter than six characters are rejected before any repository call, so claiming stays
    // unchanged.
    if (code.length < 6) { onToast("请输入正确邀请码"); return }
    claiming.value = true
    try {
        repo.claimReferral(code)
        // Runs only after a successful claim, and any exception from either call lands in the
        // catch.
        reloadReferral(repo, dashboard)
        onToast("邀请码绑定成功")
    } catch (e: Exception) {
        onToast(e.message ?: "绑定失败")
    } finally {
        // Resets on success and on every caught exception.
        claiming.value = false
    }
}
