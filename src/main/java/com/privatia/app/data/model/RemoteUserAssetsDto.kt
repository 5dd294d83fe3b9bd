/*
 * Serializable user assets record; an absent id decodes as null and absent photos as an empty
 * list.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteUserAssetsDto(
    val id: String? = null,
    val photos: List<UserPhotoDto> = emptyList()
)
