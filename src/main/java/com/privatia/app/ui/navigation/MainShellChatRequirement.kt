/*
 * Forwards a feature name to handleChatRequirement together with the shell's overlay, mine-feature
 * and tab state, so callers can pass it as one (String) -> Unit.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellChatRequirement(
    private val overlay: MutableState<Overlay>,
    private val mineFeature: MutableState<String?>,
    private val tab: MutableState<MainTab>,
) : (String) -> Unit {
    override fun invoke(feature: String) {
        handleChatRequirement(overlay, mineFeature, tab, feature)
    }
}
