/*
 * Checks the name, ID number and consent states, then submits them to the repository while the
 * submitting flag is raised. On success it clears the form, reloads the status and missing texts,
 * and shows a toast. Any exception becomes a toast with its message, or a fallback text if there
 * is none.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState
import com.privatia.app.data.repository.AppRepository

internal class SubmitIdentityVerification(
    private val onToast: (String) -> Unit,
    private val repo: AppRepository,
    private val fullName: MutableState<String>,
    private val idNumber: MutableState<String>,
    private val privacyConsent: MutableState<Boolean>,
    private val identitySubmitting: MutableState<Boolean>,
    private val statusText: MutableState<String>,
    private val missingText: MutableState<String>,
) {
    suspend operator fun invoke() {
        // The name is trimmed but the ID is not, so an ID with spaces around it fails here. For
        // example, 17 characters fails, and 18 passes.
        if (fullName.value.trim().length < 2 || idNumber.value.length !in listOf(15, 18) || !privacyConsent.value) {
            onToast("请填写姓名、正确身份证号码并同意实名认证信息处理说明")
            return
        }
        identitySubmitting.value = true
        try {
            repo.submitTwoElementIdentity(fullName.value, idNumber.value, privacyConsent.value)
            fullName.value = ""
            idNumber.value = ""
            privacyConsent.value = false
            reloadVerification(repo, statusText, missingText)
            onToast("实名认证已完成")
        } catch (e: Exception) {
            onToast(e.message ?: "实名认证失败")
        } finally {
            identitySubmitting.value = false
        }
    }

}
