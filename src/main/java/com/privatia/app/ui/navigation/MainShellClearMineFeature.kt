/*
 * Clears the selected mine feature by setting its shared state back to null.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellClearMineFeature(
    private val mineFeature: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        mineFeature.value = null
    }
}
