/*
 * Click handler that submits a membership application for one plan in a coroutine, then rereads
 * the status and toasts the result. The plan id stays in submittingPlanIdState until the attempt
 * ends.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitMembershipAction(
    private val scope: CoroutineScope,
    private val plan: MembershipPlan,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val submittingPlanIdState: MutableState<String?>,
    private val paymentNoteState: MutableState<String>,
    private val statusState: MutableState<MembershipStatus?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                submittingPlanIdState.value = plan.id
                repo.submitMembershipApplication(plan.id, paymentNoteState.value)
                // Runs only if the submit did not throw, so a failure leaves the old status in
                // place.
                statusState.value = repo.membershipStatus()
                onToast("申请已提交，请等待管理员审核开通")
            } catch (e: Exception) {
                onToast(e.message ?: "申请失败")
            } finally {
                // Cleared on success and failure alike.
                submittingPlanIdState.value = null
            }
        }
    }
}
