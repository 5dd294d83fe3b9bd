/*
 * Closes the logout-all dialog by setting its shared flag to false, with no repository call.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class SafetyCenterDismissAction(
    private val showLogoutAllState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogoutAllState.value = false
    }
}
