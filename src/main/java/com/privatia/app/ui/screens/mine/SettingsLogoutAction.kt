/*
 * Suspending logout: onLogout runs only after repo.logout() returns normally, and any exception
 * propagates to the caller.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.repository.AppRepository

internal class SettingsLogoutAction(
    private val repo: AppRepository,
    private val onLogout: () -> Unit,
) {
    suspend fun invoke() {
        repo.logout()
        onLogout()
    }
}
