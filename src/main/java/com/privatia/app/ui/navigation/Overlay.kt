/*
 * Closed set of overlay states: None is the empty case, Profile and Activity carry their data, and
 * the others carry none.
 */
package com.privatia.app.ui.navigation

import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.UserCardUi

sealed interface Overlay {
    data object None : Overlay
    data class Profile(val user: UserCardUi) : Overlay
    data class Activity(val activity: ActivityItem) : Overlay
    data object Membership : Overlay
    data object Notifications : Overlay
}
