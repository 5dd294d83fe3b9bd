/*
 * Confirms logging out of every session. The dialog closes at once, then a coroutine calls
 * logoutAll and runs onLogout only if that call returns without throwing. Any Exception becomes a
 * toast of its message instead, or of "操作失败" when the message is null.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

import com.privatia.app.data.repository.AppRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SafetyCenterLogoutAllAction(
    private val scope: CoroutineScope,
    private val showLogoutAllState: MutableState<Boolean>,
    private val repo: AppRepository,
    private val onLogout: () -> Unit,
    private val onToast: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        showLogoutAllState.value = false
        scope.launch {
            try {
                repo.logoutAll()
                onLogout()
            } catch (e: Exception) {
                onToast(e.message ?: "操作失败")
            }
        }
    }
}
