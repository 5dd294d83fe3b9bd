/*
 * Generic page of items; a missing `items` field decodes as an empty list.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PageData<T>(
    val items: List<T> = emptyList(),
)
