/*
 * Does the same as ShowNotificationsOverlayAction: each invocation passes the overlay state and
 * Overlay.Notifications to setOverlay.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ShowNotificationsOverlayFromMessagesAction(
    private val overlay: MutableState<Overlay>
) : () -> Unit {
    override fun invoke() {
        setOverlay(overlay, Overlay.Notifications)
    }
}
