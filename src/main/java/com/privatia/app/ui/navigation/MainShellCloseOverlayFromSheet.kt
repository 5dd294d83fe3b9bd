/*
 * Resets the shared overlay state to Overlay.None, the same effect as MainShellCloseOverlay.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellCloseOverlayFromSheet(
    private val overlay: MutableState<Overlay>,
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.None
    }
}
