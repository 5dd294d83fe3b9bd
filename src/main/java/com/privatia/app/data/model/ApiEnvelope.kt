package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * The backend's `{code,message,data}` wrapper; code 0 means success.
 */
@Serializable
data class ApiEnvelope<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null,
)
