package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/** 服务端photo对象 */
@Serializable
data class UserPhotoDto(
    val id: String = "",
    val url: String = "",
    val isPrimary: Boolean? = false,
)
