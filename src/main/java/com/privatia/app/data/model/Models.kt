/*
 * Converts remote profile and conversation-partner payloads into the shared UserCardUi card model
 * and turns raw photo paths into usable URLs. Both mappers pick an avatar with the same
 * primary-then-first rule and pass the chosen path through resolveMediaUrl.
 */
package com.privatia.app.data.model

import kotlinx.serialization.json.JsonElement

/**
 * A blank nickname becomes an empty string. If the primary photo's URL is missing or blank,
 * resolveMediaUrl returns null and the elvis falls back to the first photo.
 */
fun RemoteProfileDto.toUi(): UserCardUi {
    return UserCardUi(
        id = userId,
        nickname = nickname.ifBlank { "" },
        gender = gender,
        age = age,
        height = height,
        city = city,
        district = district,
        occupation = occupation,
        education = education,
        bio = bio,
        avatarUrl = resolveMediaUrl(user?.photos?.firstOrNull { it.isPrimary == true }?.url) ?: resolveMediaUrl(user?.photos?.firstOrNull()?.url),
        isOnline = isOnline,
        completeness = completeness,
        hometown = hometown,
        industry = industry,
        incomeRange = incomeRange,
        maritalStatus = maritalStatus,
        heartbeatSignal = heartbeatSignal,
        interests = interests,
        partnerExpectations = partnerExpectations,
        matchReasons = matchReasons,
        recommendScore = recommendScore
    )
}

/**
 * Every profile-derived field is null when profile is absent, except that interests become an
 * empty list. isOnline is fixed to false, and match reasons and score are left at their defaults.
 */
fun ConversationPartnerDto.toUi(): UserCardUi {
    val prof = profile
    return UserCardUi(
        id = id,
        nickname = prof?.nickname?.takeIf { it.isNotBlank() } ?: "",
        gender = prof?.gender,
        age = prof?.age,
        height = prof?.height,
        city = prof?.city,
        district = prof?.district,
        occupation = prof?.occupation,
        education = prof?.education,
        bio = prof?.bio,
        avatarUrl = resolveMediaUrl(photos?.firstOrNull { it.isPrimary == true }?.url) ?: resolveMediaUrl(photos?.firstOrNull()?.url),
        isOnline = false,
        completeness = prof?.completeness,
        hometown = prof?.hometown,
        industry = prof?.industry,
        incomeRange = prof?.incomeRange,
        maritalStatus = prof?.maritalStatus,
        heartbeatSignal = prof?.heartbeatSignal,
        interests = prof?.interests.orEmpty(),
        partnerExpectations = prof?.partnerExpectations
    )
}

fun resolveMediaUrl(raw: String?): String? {
    val value = raw?.trim().orEmpty()
    if (value.isBlank()) return null
    if (value.startsWith("http://") || value.startsWith("https://")) return value
    val base = "".substringBefore("/api/").trimEnd(*charArrayOf())
    return if (value.startsWith("//")) {
        "http:$value"
    } else if (value.startsWith("/")) {
        "$base$value"
    } else {
        "$base/$value"
    }
}

/**
 * A null element displays as "-". Otherwise the element's JSON text is shown.
 */
fun JsonElement?.asDisplayPrice(): String = this?.toString()?.trim(*charArrayOf()) ?: "-"
