/*
 * Validates and submits an edited profile, reporting each outcome through onToast. Required
 * fields, the birthday format and the height range are checked first, and any failure returns
 * before saving is set. Valid input sends one UpdateProfileRequest, then uploads the chosen avatar
 * if there is one. On success the fields become loadedSnapshot and onBack runs.
 */
package com.privatia.app.ui.screens.mine

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.privatia.app.data.model.UpdateProfileRequest
import com.privatia.app.data.repository.AppRepository

internal suspend fun saveProfile(
    onToast: (String) -> Unit,
    repo: AppRepository,
    onBack: () -> Unit,
    height: MutableState<String>,
    nickname: MutableState<String>,
    birthday: MutableState<String>,
    district: MutableState<String>,
    occupation: MutableState<String>,
    bio: MutableState<String>,
    saving: MutableState<Boolean>,
    gender: MutableState<String>,
    memberCategory: MutableState<String>,
    city: MutableState<String>,
    hometown: MutableState<String>,
    education: MutableState<String>,
    industry: MutableState<String>,
    incomeRange: MutableState<String>,
    maritalStatus: MutableState<String>,
    heartbeatSignal: MutableState<String>,
    interests: MutableState<String>,
    schedule: MutableState<String>,
    avatarUri: MutableState<Uri?>,
    context: Context,
    loadedSnapshot: MutableState<String>,
) {
    // A non-numeric height such as "170cm" yields null and is reported as a missing field, not as
    // out of range.
    val heightValue = height.value.toIntOrNull()
    if (nickname.value.isBlank() ||
        birthday.value.isBlank() ||
        heightValue == null ||
        district.value.isBlank() ||
        occupation.value.isBlank() ||
        bio.value.isBlank()
    ) {
        onToast("请填写所有带 * 的必填资料")
        return
    }
    // A null from normalizeBirthdayInput rejects the input; the normalized form, not the raw text,
    // is what gets sent.
    val birthdayNorm = normalizeBirthdayInput(birthday.value) ?: run {
        onToast("生日格式不正确，请填写如 1995-08-18")
        return
    }
    // The range is inclusive: 140 and 220 pass, while 139 and 221 are rejected.
    if (heightValue !in 140..220) {
        onToast("身高请填写 140 至 220 厘米")
        return
    }
    saving.value = true
    try {
        // A blank schedule is sent as null; otherwise it is wrapped in a one-entry map under the
        // key "schedule".
        val scheduleText = schedule.value.trim()
        // Interests are split on any of the three separators, then trimmed, with empties dropped,
        // so "a、b,,c" becomes [a, b, c].
        repo.updateProfile(
            UpdateProfileRequest(
                nickname = nickname.value.trim(),
                gender = gender.value,
                memberCategory = memberCategory.value,
                birthday = birthdayNorm,
                height = heightValue,
                city = city.value.trim(),
                district = district.value.trim(),
                hometown = hometown.value.trim(),
                education = education.value.trim(),
                occupation = occupation.value.trim(),
                industry = industry.value.trim(),
                incomeRange = incomeRange.value.trim(),
                maritalStatus = maritalStatus.value.trim(),
                bio = bio.value.trim(),
                heartbeatSignal = heartbeatSignal.value.trim(),
                interests = interests.value.split('、', ',', '，')
                    .map { it.trim() }
                    .filter { it.isNotEmpty() },
                schedule = if (scheduleText.isEmpty()) {
                    null
                } else {
                    mapOf("schedule" to scheduleText)
                },
            ),
        )
        // A failed photo upload does not fail the save; it only changes the message.
        val uploadError = avatarUri.value?.let { uri ->
            runCatching {
                // Any exception from converting or uploading is captured, so the profile update
                // already sent still counts.
                val file = uriToUploadFile(context, uri, "profile.jpg")
                repo.uploadPhoto(file)
            }.exceptionOrNull()
        }
        val message = if (uploadError == null) {
            "个人资料已保存"
        } else {
            "资料已保存，但照片上传失败：" + (uploadError.message ?: "请稍后重试")
        }
        onToast(message)
        // The snapshot is rebuilt from the field states themselves, not from the trimmed values
        // sent.
        loadedSnapshot.value = currentSnapshot(
            nickname = nickname,
            gender = gender,
            memberCategory = memberCategory,
            birthday = birthday,
            height = height,
            city = city,
            district = district,
            hometown = hometown,
            education = education,
            occupation = occupation,
            industry = industry,
            incomeRange = incomeRange,
            maritalStatus = maritalStatus,
            bio = bio,
            heartbeatSignal = heartbeatSignal,
            interests = interests,
            schedule = schedule,
            avatarUri = avatarUri,
        )
        // This is reached only after a successful update; if updateProfile throws, the snapshot
        // and onBack are skipped and the edits stay.
        onBack()
    } catch (e: Exception) {
        onToast(e.message ?: "保存失败")
    } finally {
        // Clears saving whether the save finished or threw.
        saving.value = false
    }
}
