/*
 * Switches the main tab by writing the selected MainTab into the shared tab state.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellSetTab(
    private val tab: MutableState<MainTab>,
) : (MainTab) -> Unit {
    override fun invoke(selected: MainTab) {
        tab.value = selected
    }
}
