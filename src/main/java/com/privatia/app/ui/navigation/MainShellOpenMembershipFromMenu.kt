/*
 * Sets the shared overlay state to Overlay.Membership, the same effect as MainShellOpenMembership.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellOpenMembershipFromMenu(
    private val overlay: MutableState<Overlay>,
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.Membership
    }
}
