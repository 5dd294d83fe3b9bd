/*
 * Renders one membership plan as a card with its name, category label, price or free badge,
 * description, notes, an apply button and offline payment text. The card reads and passes along
 * the MutableState holders owned by its caller, so several plan cards can share the same status
 * and submitting values. The status value sets the button label and whether it is enabled. The
 * shared state, coroutine scope and repository are handed to SubmitMembershipAction, which runs
 * the submission. The button shows progress only while the submitting plan id equals this plan's
 * id.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.model.asDisplayPrice
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.GradientButton
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun MembershipPlanItemContent(
    plan: MembershipPlan,
    statusState: MutableState<MembershipStatus?>,
    submittingPlanIdState: MutableState<String?>,
    scope: CoroutineScope,
    repository: AppRepository,
    onToast: (String) -> Unit,
    paymentNoteState: MutableState<String>,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    plan.name,
                    color = ZhiaiColors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Only the exact category "WORKPLACE" gets the workplace label and purple colour.
                // Any other value, including null, falls through to the non-workplace wording.
                Text(
                    if (plan.memberCategory == "WORKPLACE") "职场会员 · 需职场认证" else "非职场会员 · 无需职场证明",
                    color = if (plan.memberCategory == "WORKPLACE") ZhiaiColors.purple else ZhiaiColors.textSecondary,
                    fontSize = 12.sp,
                )
            }
            // A promotional free plan shows a badge at a smaller size in place of the price.
            // Otherwise the price is formatted by asDisplayPrice with a yuan prefix.
            Text(
                if (plan.isPromotionalFree) "限时免费" else "¥${plan.price.asDisplayPrice()}",
                color = ZhiaiColors.pink,
                fontSize = if (plan.isPromotionalFree) 19.sp else 24.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            plan.description ?: "提升曝光和推荐效率，优先遇见认真用户",
            color = ZhiaiColors.textSecondary,
            fontSize = 13.sp,
        )
        if (plan.isPromotionalFree) {
            // take(10) keeps the first ten characters of promotionEndsAt, so a timestamp shaped
            // like "YYYY-MM-DDThh:mm:ss" shows as "YYYY-MM-DD". A null end falls back to fixed
            // text.
            Text(
                "实名女性限时免费至 ${plan.promotionEndsAt?.take(10) ?: "活动结束"}",
                modifier = Modifier.padding(top = 6.dp),
                color = ZhiaiColors.pink,
                fontSize = 11.sp,
            )
        }
        if (!plan.eligible) {
            Text(
                plan.eligibilityReason ?: "当前暂不可申请",
                modifier = Modifier.padding(top = 6.dp),
                color = ZhiaiColors.error,
                fontSize = 11.sp,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Reading the MutableState here makes this composable recompose when the shared status
        // changes.
        val status = statusState.value
        // This is true only when the latest application's status is exactly "PENDING". A null
        // status or a missing application leaves it false.
        val hasPendingApplication = status?.latestApplication?.status == "PENDING"
        // The enabled check and the submitting check use the same conditions as the label, so a
        // pending or ineligible plan shows a disabled button with matching text.
        GradientButton(
            text = when {
                hasPendingApplication -> "审核中"
                !plan.eligible -> "完成职场认证后申请"
                status?.isMember == true -> "申请续期"
                else -> "提交开通申请"
            },
            onClick = SubmitMembershipAction(
        scope = scope,
        plan = plan,
        repo = repository,
        onToast = onToast,
        submittingPlanIdState = submittingPlanIdState,
        paymentNoteState = paymentNoteState,
        statusState = statusState
            ),
            enabled = !hasPendingApplication && plan.eligible,
            submitting = submittingPlanIdState.value == plan.id,
        )
        // The plan's own offline payment instructions are shown when present. Otherwise fixed text
        // says that no online payment or automatic charge takes place.
        Text(
            text = plan.offlinePaymentInstructions
                ?: "本应用暂不提供线上支付，不会自动扣款；由管理员人工确认开通。",
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            color = ZhiaiColors.textTertiary,
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
        )
    }
}
