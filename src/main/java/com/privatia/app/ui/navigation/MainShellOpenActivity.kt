/*
 * Opens the activity overlay for one item by storing Overlay.Activity(item) in the shared overlay
 * state, replacing whatever overlay was open.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.ActivityItem

internal class MainShellOpenActivity(
    private val overlay: MutableState<Overlay>,
) : (ActivityItem) -> Unit {
    override fun invoke(item: ActivityItem) {
        overlay.value = Overlay.Activity(item)
    }
}
