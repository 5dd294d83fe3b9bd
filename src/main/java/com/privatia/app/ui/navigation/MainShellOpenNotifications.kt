/*
 * Shows the notifications overlay by setting the shared overlay state to Overlay.Notifications.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellOpenNotifications(
    private val overlay: MutableState<Overlay>,
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.Notifications
    }
}
