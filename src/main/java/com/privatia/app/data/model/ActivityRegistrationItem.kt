/*
 * Serializable activity registration; a missing id decodes as empty and a missing status as
 * PENDING.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ActivityRegistrationItem(
    val id: String = "",
    val status: String = "PENDING",
    val activity: ActivityItem
)
