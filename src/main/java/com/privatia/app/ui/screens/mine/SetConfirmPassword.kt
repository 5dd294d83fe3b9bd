/*
 * A one-argument function object that writes each value it receives into the confirmation password
 * state.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class SetConfirmPassword(
    private val confirmPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        confirmPassword.value = value
    }

}
