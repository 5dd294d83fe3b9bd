package com.privatia.app.ui.screens.mine

import android.net.Uri

import androidx.compose.runtime.MutableState

/**
 * The profile form's raw values in one string. Two equal snapshots mean no unsaved edits.
 */
internal fun currentSnapshot(
    nickname: MutableState<String>,
    gender: MutableState<String>,
    memberCategory: MutableState<String>,
    birthday: MutableState<String>,
    height: MutableState<String>,
    city: MutableState<String>,
    district: MutableState<String>,
    hometown: MutableState<String>,
    education: MutableState<String>,
    occupation: MutableState<String>,
    industry: MutableState<String>,
    incomeRange: MutableState<String>,
    maritalStatus: MutableState<String>,
    bio: MutableState<String>,
    heartbeatSignal: MutableState<String>,
    interests: MutableState<String>,
    schedule: MutableState<String>,
    avatarUri: MutableState<Uri?>,
): String = listOf(
    nickname.value, gender.value, memberCategory.value, birthday.value, height.value, city.value,
    district.value, hometown.value, education.value, occupation.value, industry.value,
    incomeRange.value, maritalStatus.value, bio.value, heartbeatSignal.value, interests.value,
    schedule.value, avatarUri.value?.toString().orEmpty(),
).joinToString("\u0000")
