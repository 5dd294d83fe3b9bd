/*
 * Opens a user's profile by storing Overlay.Profile wrapping the given card in the shared overlay
 * state.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi

internal class MainShellOpenProfile(
    private val overlay: MutableState<Overlay>,
) : (UserCardUi) -> Unit {
    override fun invoke(card: UserCardUi) {
        overlay.value = Overlay.Profile(card)
    }
}
