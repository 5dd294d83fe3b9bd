/*
 * Serializable key and label pair; either one decodes to an empty string when its key is absent.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MissingProfileField(
    val key: String = "",
    val label: String = "",
)
