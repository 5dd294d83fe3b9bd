/*
 * Single-argument function object that wraps the given UserCardUi in Overlay.Profile and passes
 * that, with the held overlay state, to setOverlay.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi

internal class ShowProfileOverlayAction(
    private val overlay: MutableState<Overlay>
) : (UserCardUi) -> Unit {
    override fun invoke(card: UserCardUi) {
        setOverlay(overlay, Overlay.Profile(card))
    }
}
