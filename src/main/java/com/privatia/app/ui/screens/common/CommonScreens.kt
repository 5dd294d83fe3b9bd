/*
 * Compose screens for membership, a user's profile detail and an activity's detail. Each of the
 * three screens takes the repository from the application instance, loads remote data in a
 * LaunchedEffect and writes it into remembered state that its layout reads, so the UI updates when
 * the data arrives. Errors and outcomes go to the caller through onToast, and navigation goes
 * through the other callbacks. MembershipScreen passes its state holders to
 * MembershipPlanItemContent, which can both read and change them. ProfileDetailScreen gets its two
 * button handlers from ProfileDetailLikeAction and ProfileDetailChatAction, which receive the same
 * scope, repository and state.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.toUi
import com.privatia.app.ui.components.GradientButton
import com.privatia.app.ui.components.OutlineCapsuleButton
import com.privatia.app.ui.components.SectionTitle
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.launch

/**
 * Membership screen: loads plans and the current status once, then lets a non-member without a
 * pending application submit one plan with an optional note.
 */
@Composable
fun MembershipScreen(
    onBack: () -> Unit,
    onToast: (String) -> Unit
) {
    val repo = PrivaTiaApplication.instance.repository
    // Starts empty, so no plan cards render until the load succeeds; a failed load leaves it
    // empty.
    val plans = remember { mutableStateOf(listOf<MembershipPlan>()) }
    // Null until loaded, which hides the pending banner; the load effect also uses null to tell
    // whether anything has set a status yet.
    val status = remember { mutableStateOf<MembershipStatus?>(null) }
    // Holds the id of the plan being submitted, or null when idle.
    val submittingPlanId = remember { mutableStateOf<String?>(null) }
    // One note is shared by every plan card, so whichever plan is submitted sends the same text.
    val paymentNote = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, it runs once while this screen stays in composition, not on recomposition.
    // Plans are fetched before status, so if the plans call throws, the status is never requested
    // and both errors share one toast.
    LaunchedEffect(Unit) {
        try {
            plans.value = repo.membershipPlans()
            // A status that answers after an application made here must not replace the newer one.
            repo.membershipStatus().let { if (status.value == null) status.value = it }
        } catch (e: Exception) {
            // A null exception message falls back to a generic load-failure text.
            onToast(e.message ?: "加载失败")
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground)
            .padding(16.dp)
    ) {
        TextButton(onClick = onBack) { Text("← 返回发现") }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(26.dp))
                .background(ZhiaiColors.goldGradient)
                .padding(22.dp)
        ) {
            Column {
                Text("织爱会员", color = Color.White, fontSize = 25.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("选择方案并提交申请，由管理员审核后开通", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp)
                Spacer(Modifier.height(15.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Three fixed tag chips; the 999.dp radius is more than half of any chip's
                    // height, so each chip is drawn as a pill.
                    listOf("真实", "认真", "高效").forEach {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(Color.White.copy(alpha = 0.18f))
                                .padding(horizontal = 11.dp, vertical = 6.dp)
                        ) { Text(it, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }

        // The banner shows only when the latest application's status is exactly "PENDING"; a null
        // status, a null application or any other value shows nothing.
        status.value?.latestApplication?.takeIf { it.status == "PENDING" }?.let {
            Spacer(Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(ZhiaiColors.purple.copy(alpha = 0.09f))
                    .padding(14.dp)
            ) {
                Text("会员申请审核中，管理员处理后会员状态会自动更新。", color = ZhiaiColors.purple, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        SectionTitle("选择会员方案", "按你的节奏，认真认识合适的人")
        // Input is cut to 200 characters on every edit. On submit it is trimmed, and a blank note
        // is sent as null.
        OutlinedTextField(
            value = paymentNote.value,
            onValueChange = { paymentNote.value = it.take(200) },
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            label = { Text("备注（选填）") },
            placeholder = { Text("可注明支付方式或其他信息") },
            minLines = 2,
            shape = RoundedCornerShape(16.dp)
        )
        // weight(1f) gives the list the height left under the header, banner and note field, so
        // the plans scroll instead of pushing the layout off screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are keyed by plan id so each card keeps its place when the list is replaced;
            // Compose throws if two plans share an id.
            items(plans.value, key = { it.id }) { plan ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(22.dp))
                        .background(Color.White)
                        .padding(18.dp)
                ) {
                    // The state holders themselves are passed, not their values, so a submit
                    // inside the card can update status, submittingPlanId and paymentNote for the
                    // whole screen.
                    MembershipPlanItemContent(plan, status, submittingPlanId, scope, repo, onToast, paymentNote)
                }
            }
        }
    }
}

/**
 * Profile detail for a user, with liking / unliking and messaging.
 */
@Composable
fun ProfileDetailScreen(
    user: UserCardUi,
    onBack: () -> Unit,
    onOpenMessages: (String) -> Unit,
    onCompleteProfile: () -> Unit,
    onVerifyIdentity: () -> Unit,
    onOpenMembership: () -> Unit,
    onToast: (String) -> Unit
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // Keyed on user.id, so opening a different user resets the state. It starts from the passed
    // card, so the header shows at once and is then replaced by the fetched profile.
    val profile = remember(user.id) { mutableStateOf(user) }
    // Shows "not liked" until the sent-likes lookup answers, and stays that way if the lookup
    // fails.
    val liked = remember(user.id) { mutableStateOf(false) }

    // The profile fetch runs before the likes lookup. If the profile fetch throws, liked is never
    // checked, and the card data stays on screen with an error toast.
    LaunchedEffect(user.id) {
        try {
            profile.value = repo.profile(user.id).toUi()
            // Scans every sent like for one whose target has this user's id.
            liked.value = repo.sentLikes().any { it.toUser.id == user.id }
        } catch (e: Exception) {
            onToast(e.message ?: "资料加载失败")
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(330.dp)
                    .background(ZhiaiColors.softPurpleGradient)
            ) {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Age and district (or city) as on the home card; a blank label falls back to a
                    // generic user label.
                    Text(listOfNotNull(profile.value.age?.let { "${it}岁" }, profile.value.district ?: profile.value.city).joinToString(" · ").ifBlank { "织爱用户" }, color = Color.White.copy(alpha = 0.85f))
                    Text(profile.value.nickname, color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                }
                TextButton(onClick = onBack, modifier = Modifier.padding(8.dp)) {
                    Text("‹", color = Color.White, fontSize = 24.sp)
                }
            }
        }
        item {
            Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(24.dp))
                        .background(Color.White)
                        .padding(18.dp)
                ) {
                    // Reads profile.value, so the body redraws when the fetched profile replaces
                    // the initial card.
                    ProfileDetailBody(profile.value)
                }

                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The label shows whether a like was already sent; tapping again takes it back.
                    GradientButton(
                        if (liked.value) "已表达心动" else "表达心动",
                        modifier = Modifier.weight(1f),
                        onClick = ProfileDetailLikeAction(scope, repo, onToast, liked, profile)
                    )
                    // Checks chat access first; a missing requirement opens profile editing,
                    // verification or membership instead of the conversation.
                    OutlineCapsuleButton(
                        "发送消息",
                        modifier = Modifier.weight(1f),
                        onClick = ProfileDetailChatAction(
                            scope, repo, onToast, onCompleteProfile, onVerifyIdentity, onOpenMembership, onOpenMessages, profile
                        )
                    )
                }

                OutlineCapsuleButton("隐私与安全设置", onClick = onOpenMembership)
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Small label-over-value chip used for the profile summaries.
 */
@Composable
internal fun DetailPill(label: String, value: String) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(ZhiaiColors.purple.copy(alpha = 0.08f))
            .padding(horizontal = 12.dp, vertical = 9.dp)
    ) {
        Text(label, color = ZhiaiColors.textTertiary, fontSize = 9.sp)
        Text(value, color = ZhiaiColors.purpleDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Activity detail with a registration button. The screen counts as registered after the on-open
 * lookup finds this activity or after a successful register call, and then shows a badge instead
 * of the button.
 */
@Composable
fun ActivityDetailScreen(
    activity: ActivityItem,
    onBack: () -> Unit,
    onToast: (String) -> Unit
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // registered resets when the activity id changes, but submitting has no key and carries over
    // within the same composition.
    val registered = remember(activity.id) { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }

    // A failed lookup is swallowed, so the button stays available and the user can still try to
    // register.
    LaunchedEffect(activity.id) {
        try {
            // Only ever sets it: a lookup that answers after a registration made here must not undo it.
            if (repo.myActivityRegistrations().any { it.activity.id == activity.id }) registered.value = true
        } catch (e: Exception) {
            // keep the unregistered state when the lookup fails
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp)
                    .background(ZhiaiColors.softPurpleGradient),
                contentAlignment = Alignment.BottomStart
            ) {
                TextButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
                    Text("‹", color = Color.White, fontSize = 24.sp)
                }
                Column(modifier = Modifier.padding(18.dp)) {
                    // A null category renders as blank text rather than "null"; the same holds for
                    // the time, location and subtitle lines below.
                    Text(activity.category.orEmpty(), color = ZhiaiColors.gold, fontWeight = FontWeight.Bold)
                    Text(activity.title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        item {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Color.White).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("活动信息", fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
                    Text("时间：${activity.startTime.orEmpty()}")
                    Text("地点：${activity.location.orEmpty()}")
                    // For example, registeredCount null and capacity 20 shows "报名：0/20"; a null
                    // capacity shows "报名：5/-" when 5 people are registered.
                    Text("报名：${activity.registeredCount ?: 0}/${activity.capacity ?: "-"}")
                    Text(activity.subtitle.orEmpty(), color = ZhiaiColors.textSecondary)
                    if (registered.value) {
                        Box(
                            modifier = Modifier.fillMaxWidth().clip(CircleShape)
                                .background(ZhiaiColors.softPurpleGradient).padding(14.dp),
                            contentAlignment = Alignment.Center
                        ) { Text("已报名成功", color = Color.White, fontWeight = FontWeight.Bold) }
                    } else {
                        // The button is disabled while a request runs or when the activity is
                        // full. For example, capacity 20 with 20 registered disables it, and a
                        // null capacity never blocks it. The count is not updated locally after
                        // registering.
                        GradientButton(
                            text = if (submitting.value) "报名中..." else "立即报名",
                            enabled = !submitting.value && (activity.capacity == null || (activity.registeredCount ?: 0) < activity.capacity),
                            onClick = {
                                submitting.value = true
                                scope.launch {
                                    // registered becomes true only if registerActivity returns
                                    // without throwing. A thrown error becomes the failure toast,
                                    // with a fallback text when it has no message.
                                    runCatching {
                                        repo.registerActivity(activity.id)
                                        registered.value = true
                                    }.onSuccess { onToast("报名成功") }.onFailure { onToast(it.message ?: "报名失败") }
                                        .also { submitting.value = false }
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
