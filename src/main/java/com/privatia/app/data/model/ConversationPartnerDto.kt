/*
 * Serializable partner record; all fields have defaults, so JSON missing any key still decodes.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConversationPartnerDto(
    val id: String = "",
    val profile: UserProfileDto? = null,
    val photos: List<UserPhotoDto>? = null,
)
