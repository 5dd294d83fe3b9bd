package com.privatia.app.ui.screens.home

import com.privatia.app.data.model.UserCardUi

/**
 * Keys each user row by its id, so ids within one list must be unique.
 */
private object UserIdSelector : (UserCardUi) -> Any? {
    override fun invoke(item: UserCardUi): Any? = item.id
}
