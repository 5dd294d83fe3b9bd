/*
 * Does the same as SelectMessagesTabAction: each invocation passes the tab state and
 * MainTab.Messages to setTab.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class SelectMessagesTabFromDiscoverAction(
    private val tab: MutableState<MainTab>
) : () -> Unit {
    override fun invoke() {
        setTab(tab, MainTab.Messages)
    }
}
