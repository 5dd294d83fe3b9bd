package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ShowNotificationsOverlayAction(
    overlay: MutableState<Overlay>
) : () -> Unit {

    private val overlay: MutableState<Overlay>

    init {
        this.overlay = overlay
    }

    /**
     * Replaces any current overlay, including a profile, with the notifications overlay.
     */
    override fun invoke() {
        setOverlay(overlay, Overlay.Notifications)
    }
}
