package com.privatia.app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** 线下活动。 */
@Serializable
data class ActivityItem(
    val id: String = "",
    val title: String = "",
    val subtitle: String? = null,
    val category: String? = null,
    val coverUrl: String? = null,
    val startTime: String? = null,
    val district: String? = null,
    val location: String? = null,
    val price: JsonElement? = null,
    val registeredCount: Int? = null,
    val capacity: Int? = null,
)
