/*
 * Dismiss handler for the discard dialog that just hides it without running any back action.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class VerificationDiscardDismiss(
    private val showDiscardDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
    }
}
