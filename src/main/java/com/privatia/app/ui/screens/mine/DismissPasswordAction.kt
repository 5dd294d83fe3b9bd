/*
 * Wraps the password dialog's four states in a no-argument function object. Calling it passes all
 * four to dismissPasswordDialog.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class DismissPasswordAction(
    private val showPasswordDialog: MutableState<Boolean>,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val confirmPassword: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        dismissPasswordDialog(showPasswordDialog, currentPassword, newPassword, confirmPassword)
    }

}
