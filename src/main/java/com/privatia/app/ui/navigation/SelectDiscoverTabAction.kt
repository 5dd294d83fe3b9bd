package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class SelectDiscoverTabAction(
    tab: MutableState<MainTab>
) : () -> Unit {

    private val tab: MutableState<MainTab>

    init {
        this.tab = tab
    }

    /**
     * Writes Discover to the shared tab state; calling it again keeps the same value.
     */
    override fun invoke() {
        setTab(tab, MainTab.Discover)
    }
}
