package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ShowNotificationsOverlayAlternateAction(
    overlay: MutableState<Overlay>
) : () -> Unit {

    private val overlay: MutableState<Overlay>

    init {
        this.overlay = overlay
    }

    /**
     * Has the same effect as ShowNotificationsOverlayAction: the overlay becomes Notifications.
     */
    override fun invoke() {
        setOverlay(overlay, Overlay.Notifications)
    }
}
