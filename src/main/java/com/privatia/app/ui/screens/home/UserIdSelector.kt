package com.privatia.app.ui.screens.home

import com.privatia.app.data.model.UserCardUi

/**
 * Key selector for user lists; anything but a UserCardUi, including null, throws.
 */
internal object UserIdSelector : (Any?) -> Any {
    override fun invoke(item: Any?): Any = (item as UserCardUi).id
}
