/*
 * Confirm handler for the discard dialog: closes the dialog first, then runs the supplied back
 * callback.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class VerificationDiscardConfirm(
    private val onBack: () -> Unit,
    private val showDiscardDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
        onBack()
    }
}
