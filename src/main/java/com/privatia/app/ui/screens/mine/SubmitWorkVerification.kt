/*
 * Validates the work-verification form, uploads the proof image with the entered details through
 * the repository, then clears the inputs and reloads the verification status.
 */
package com.privatia.app.ui.screens.mine

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.privatia.app.data.repository.AppRepository

internal suspend fun submitWorkVerification(
    onToast: (String) -> Unit,
    repo: AppRepository,
    context: Context,
    company: MutableState<String>,
    occupation: MutableState<String>,
    workProof: MutableState<Uri?>,
    workSubmitting: MutableState<Boolean>,
    proofType: MutableState<String>,
    statusText: MutableState<String>,
    missingText: MutableState<String>,
) {
    // Company needs two characters after trimming, so " A " fails; occupation must be non-blank
    // and an image chosen.
    if (company.value.trim().length < 2 || occupation.value.isBlank() || workProof.value == null) {
        onToast("请填写单位、岗位并选择一种职场证明图片")
        return
    }
    // Cleared in finally, after success or any exception.
    workSubmitting.value = true
    try {
        repo.submitWorkVerification(
            company.value,
            occupation.value,
            proofType.value,
            uriToUploadFile(context, workProof.value!!, "work-proof.jpg"),
        )
        // Reached only if the upload didn't throw; on failure the inputs stay for a retry.
        company.value = ""
        occupation.value = ""
        workProof.value = null
        reloadVerification(repo, statusText, missingText)
        onToast("职场认证已提交，等待管理员人工审核")
    } catch (e: Exception) {
        onToast(e.message ?: "职场认证提交失败")
    } finally {
        workSubmitting.value = false
    }
}
