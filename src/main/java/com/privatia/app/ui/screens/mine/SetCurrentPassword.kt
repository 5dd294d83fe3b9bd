/*
 * A one-argument function object that writes each value it receives into the current password
 * state.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class SetCurrentPassword(
    private val currentPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        currentPassword.value = value
    }

}
