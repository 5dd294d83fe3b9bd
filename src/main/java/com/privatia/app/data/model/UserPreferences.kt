/*
 * Holds the user's notification, visibility and messaging switches as one serializable value;
 * fields missing from decoded input take these defaults.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Being a data class, one switch can change through copy(messageNotifications = false), leaving
 * the rest unchanged.
 */
@Serializable
data class UserPreferences(
    val messageNotifications: Boolean = true,
    val likeNotifications: Boolean = true,
    val activityNotifications: Boolean = true,
    val safetyNotifications: Boolean = true,
    val showOnlineStatus: Boolean = true,
    val showDistance: Boolean = false,
    val allowNicknameSearch: Boolean = true,
    val verifiedOnlyMessages: Boolean = false,
    val discoverable: Boolean = true
)
