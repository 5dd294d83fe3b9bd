/*
 * Function object that, on each call, passes the held tab state and MainTab.Messages to setTab.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class SelectMessagesTabAction(
    private val tab: MutableState<MainTab>
) : () -> Unit {
    override fun invoke() {
        setTab(tab, MainTab.Messages)
    }
}
