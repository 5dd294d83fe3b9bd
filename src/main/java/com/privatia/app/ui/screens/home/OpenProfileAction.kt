/*
 * Binds one user to the profile-opening callback as a no-argument click handler.
 */
package com.privatia.app.ui.screens.home

import com.privatia.app.data.model.UserCardUi

internal class OpenProfileAction(
    private val onOpenProfile: (UserCardUi) -> Unit,
    private val user: UserCardUi
) : () -> Unit {
    override fun invoke() {
        onOpenProfile(user)
    }
}
