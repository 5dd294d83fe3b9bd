package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class SelectMessagesTabAlternateAction(
    tab: MutableState<MainTab>
) : () -> Unit {

    private val tab: MutableState<MainTab>

    init {
        this.tab = tab
    }

    /**
     * Has the same effect as SelectMessagesTabAction: the shared tab becomes Messages.
     */
    override fun invoke() {
        setTab(tab, MainTab.Messages)
    }
}
