/*
 * Confirms discarding: clears the dialog flag so it closes, then runs onBack to navigate away.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class DiscardDialogConfirm(
    private val onBack: () -> Unit,
    private val showDiscardDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
        onBack()
    }
}
