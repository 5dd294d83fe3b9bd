package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

import com.privatia.app.data.model.ReferralDashboard
import com.privatia.app.data.repository.AppRepository

/**
 * Reads the referral dashboard into its state. Errors reach the caller.
 */
internal suspend fun reloadReferral(repo: AppRepository, dashboard: MutableState<ReferralDashboard?>) {
    dashboard.value = repo.referralDashboard()
}
