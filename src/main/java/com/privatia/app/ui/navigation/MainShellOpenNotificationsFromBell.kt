/*
 * Sets the shared overlay state to Overlay.Notifications, the same effect as
 * MainShellOpenNotifications.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellOpenNotificationsFromBell(
    private val overlay: MutableState<Overlay>,
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.Notifications
    }
}
