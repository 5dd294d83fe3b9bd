/*
 * Checks that the new password and its confirmation match, then launches a coroutine in the given
 * scope to change the password through the repository. Only after that call returns does it
 * dismiss the dialog, show a success toast and log out. If the call throws, the dialog and its
 * fields stay as they were and a toast shows the error.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitPasswordChange(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val onLogout: () -> Unit,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val showPasswordDialog: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A confirmation that differs from the new password changes nothing.
        if (newPassword.value != confirmPassword.value) {
            onToast("两次输入的新密码不一致")
            return
        }
        // Validation runs synchronously, but invoke returns before the repository call finishes.
        // The password states are read only when the coroutine runs.
        scope.launch {
            try {
                repo.changePassword(currentPassword.value, newPassword.value)
                dismissPasswordDialog(showPasswordDialog, currentPassword, newPassword, confirmPassword)
                onToast("密码修改成功，请重新登录")
                onLogout()
            } catch (e: Exception) {
                onToast(e.message ?: "密码修改失败")
            }
        }
    }

}
