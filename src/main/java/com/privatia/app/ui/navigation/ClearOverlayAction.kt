package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ClearOverlayAction(
    overlay: MutableState<Overlay>
) : () -> Unit {

    private val overlay: MutableState<Overlay>

    init {
        this.overlay = overlay
    }

    /**
     * Replaces whatever overlay is showing with Overlay.None; repeated calls are harmless.
     */
    override fun invoke() {
        setOverlay(overlay, Overlay.None)
    }
}
