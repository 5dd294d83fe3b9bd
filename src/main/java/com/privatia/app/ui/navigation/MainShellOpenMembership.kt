/*
 * Shows the membership overlay by setting the shared overlay state to Overlay.Membership.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellOpenMembership(
    private val overlay: MutableState<Overlay>,
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.Membership
    }
}
