/*
 * Function object that forwards its overlay, mineFeature and tab states to handleChatRequirement
 * with the fixed tag "PROFILE"; the membership and verification actions differ only in that tag.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainShellRequireProfileAction(
    private val overlay: MutableState<Overlay>,
    private val mineFeature: MutableState<String?>,
    private val tab: MutableState<MainTab>
) : () -> Unit {
    override fun invoke() {
        handleChatRequirement(overlay, mineFeature, tab, "PROFILE")
    }
}
