/*
 * Carries a page of recommended remote profiles with a count, cache flag, mode and optional filter
 * details.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization uses that value for any missing JSON key
 * instead of failing.
 */
@Serializable
data class RecommendationResponse(
    val items: List<RemoteProfileDto> = emptyList(),
    val total: Int = 0,
    val cached: Boolean = false,
    val mode: String = "recommend",
    val targetGender: String? = null,
    val filterLabel: String? = null,
    val requiredProfileField: String? = null,
)
