/*
 * Function object that, on each call, passes the held overlay state and Overlay.Notifications to
 * setOverlay.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ShowNotificationsOverlayAction(
    private val overlay: MutableState<Overlay>
) : () -> Unit {
    override fun invoke() {
        setOverlay(overlay, Overlay.Notifications)
    }
}
