/*
 * One page of notifications; a missing `items` field decodes as an empty list.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPage(
    val items: List<NotificationItem> = emptyList(),
)
