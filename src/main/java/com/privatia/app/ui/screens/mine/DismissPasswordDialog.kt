package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

/**
 * Closes the change-password dialog and empties its three fields.
 */
internal fun dismissPasswordDialog(
    show: MutableState<Boolean>,
    current: MutableState<String>,
    new: MutableState<String>,
    confirm: MutableState<String>,
) {
    show.value = false
    current.value = ""
    new.value = ""
    confirm.value = ""
}
