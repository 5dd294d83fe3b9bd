/*
 * Dismiss handler that only clears the dialog flag, staying on the screen.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class DiscardDialogDismiss(
    private val showDiscardDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
    }
}
