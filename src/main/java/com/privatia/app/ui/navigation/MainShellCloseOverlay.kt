/*
 * Hides any open overlay by resetting the shared overlay state to Overlay.None.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellCloseOverlay(
    private val overlay: MutableState<Overlay>,
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.None
    }
}
