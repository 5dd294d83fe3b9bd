package com.privatia.app.ui.screens.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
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
 * pending application submit one plan with a chosen carrier and an optional note.
 */
@Composable
fun MembershipScreen(
    onBack: () -> Unit,
    onToast: (String) -> Unit
) {
    val repo = PrivaTiaApplication.instance.repository
    val plans = remember { mutableStateOf(listOf<MembershipPlan>()) }
    val status = remember { mutableStateOf<MembershipStatus?>(null) }
    // Holds the id of the plan being submitted, or null when idle. Any non-null value disables the
    // carrier chips on every plan, not only the one tapped.
    val submitting = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Runs once when the screen enters composition. Plans load before status, so if the plan call
    // throws, status stays null and every card keeps showing the loading text.
    LaunchedEffect(Unit) {
        try {
            plans.value = repo.membershipPlans()
            status.value = repo.membershipStatus()
        } catch (e: Exception) {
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

        // The banner appears only when the latest application's status is exactly "PENDING"; any
        // other value hides it.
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
        // is replaced by a fixed default text.
        OutlinedTextField(
            value = message.value,
            onValueChange = { message.value = it.take(200) },
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            label = { Text("备注（选填）") },
            placeholder = { Text("可注明支付方式或其他信息") },
            minLines = 2,
            shape = RoundedCornerShape(16.dp)
        )
        // weight(1f) gives the list the height left below the header, banner and note field, so it
        // scrolls inside that space.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Rows are keyed by plan id, so ids must be unique. LazyColumn throws on a duplicate
            // key.
            items(plans.value, key = { it.id }) { plan ->
                val current = status.value
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(22.dp))
                        .background(Color.White)
                        .padding(18.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(plan.title, color = ZhiaiColors.purpleDark, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        // Cents become a Double before formatting, so 990 shows as "¥ 9.9" and
                        // 1000 as "¥ 10.0".
                        Text("¥ ${plan.xyamountCents / 100.0}", color = ZhiaiColors.gold, fontWeight = FontWeight.Black, fontSize = 18.sp)
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(plan.desc, color = ZhiaiColors.textSecondary, fontSize = 13.sp)
                    Spacer(Modifier.height(14.dp))

                    // Branch order matters. Unknown status, membership and a pending application
                    // all hide the chips before the per-plan submitting check is reached.
                    when {
                        current == null -> Text("加载中...", color = ZhiaiColors.textPlaceholder, fontSize = 12.sp)
                        current.isMember -> Text("你已是会员，无需重复申请。", color = ZhiaiColors.purple, fontSize = 12.sp)
                        current.latestApplication?.status == "PENDING" -> Text("申请审核中，请稍后查看状态。", color = ZhiaiColors.purple, fontSize = 12.sp)
                        submitting.value == plan.id -> Text("正在提交申请...", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
                        else -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Each chip sends its own label as the carrier, while all chips show
                            // the same button text.
                            listOf("微信", "支付宝", "其他").forEach { carrier ->
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(999.dp))
                                        .background(ZhiaiColors.softPurpleGradient)
                                        .clickable(enabled = submitting.value == null) {
                                            // Set before launching so this card switches to the
                                            // submitting text and other cards' chips become
                                            // disabled on the next recomposition.
                                            submitting.value = plan.id
                                            scope.launch {
                                                runCatching {
                                                    repo.applyMembership(
                                                        xyamountCents = plan.xyamountCents,
                                                        carrier = carrier,
                                                        message = message.value.trim().ifBlank { "用户申请开通会员" }
                                                    )
                                                    // The status refresh runs inside the same
                                                    // runCatching as the apply call. If only the refresh
                                                    // throws, onFailure shows the error even though the
                                                    // application was already sent, and no success toast
                                                    // appears.
                                                    status.value = repo.membershipStatus()
                                                }
                                                .onSuccess { onToast("会员申请已提交，请等待管理员审核") }
                                                .onFailure { onToast(it.message ?: "申请提交失败") }
                                                .also { submitting.value = null }
                                            }
                                        }
                                        .padding(horizontal = 14.dp, vertical = 9.dp)
                                ) {
                                    Text("提交申请", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Profile detail for any user, including the viewer. isSelf switches the action buttons between
 * editing and verification and between liking and messaging.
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
    // Seeded with the passed card so the screen renders at once, then replaced by the loaded
    // profile. Keying on user.id resets both states when a different user is shown.
    val profile = remember(user.id) { mutableStateOf(user) }
    val liked = remember(user.id) { mutableStateOf(false) }

    // The profile loads before sent likes. If it throws, liked stays false, and the error toast
    // appears instead.
    LaunchedEffect(user.id) {
        try {
            profile.value = repo.profile(user.id).toUi()
            // Liked is true when any sent like targets this user id.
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
                    // A blank secondary label falls back to a generic user label.
                    Text(profile.value.secondaryLabel.ifBlank { "织爱用户" }, color = Color.White.copy(alpha = 0.85f))
                    Text(profile.value.name, color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                    Text("相亲码 ${profile.value.zhiai}", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                }
                TextButton(onClick = onBack, modifier = Modifier.padding(8.dp)) {
                    Text("‹", color = Color.White, fontSize = 24.sp)
                }
            }
        }
        item {
            Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                    item { DetailPill("基本要求", profile.value.effectiveRequirement) }
                    item { DetailPill("心动以后", profile.value.effectiveAfterLove) }
                    item { DetailPill("想认识谁", profile.value.effectiveLookingFor) }
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(24.dp))
                        .background(Color.White)
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp)
                ) {
                    Text("认识一下", fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)
                    profile.value.about.takeIf { it.isNotBlank() }?.let { Text(it, color = ZhiaiColors.textSecondary) }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text("我追求的核心")
                        Text("${profile.value.effectivePursuit} 分")
                    }
                    LinearProgressIndicator(
                        progress = { (profile.value.effectivePursuit / 100f).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().clip(CircleShape)
                    )
                    Text("根据你填写的内容自动计算", fontSize = 11.sp)
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(24.dp))
                        .background(Color.White)
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("基础信息", fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)
                    listOf(
                        "身份" to profile.value.identity.ifBlank { "未填写" },
                        "家乡" to profile.value.hometown.ifBlank { profile.value.tag },
                        "职业" to profile.value.occupation.ifBlank { "未填写" },
                        "学历" to profile.value.education.ifBlank { "未填写" },
                        "收入区间" to profile.value.incomeRange.ifBlank { "未填写" },
                        "婚恋状况" to profile.value.maritalPlan.ifBlank { "未填写" }
                    ).forEach { (label, value) ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(label, color = ZhiaiColors.textTertiary)
                            Text(value, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Label priority: own profile first, then whether a like was already sent.
                    GradientButton(
                        if (profile.value.isSelf) "完善资料" else if (liked.value) "已表达心动" else "表达心动",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            if (profile.value.isSelf) {
                                onCompleteProfile()
                            } else {
                                scope.launch {
                                    runCatching {
                                        // liked changes, and the toast shows, only when sendLike
                                        // returns true. A false result leaves the screen unchanged
                                        // with no message.
                                        if (repo.sendLike(profile.value.id)) {
                                            liked.value = true
                                            onToast("已表达心动，等待对方回应")
                                        }
                                    }.onFailure { onToast(it.message ?: "操作失败") }
                                }
                            }
                        }
                    )
                    OutlineCapsuleButton(
                        if (profile.value.isSelf) {
                            if (profile.value.identityVerified) "已认证" else "完成认证"
                        } else {
                            "发送消息"
                        },
                        modifier = Modifier.weight(1f),
                        onClick = {
                            when {
                                // A verified own profile only gets a toast, an unverified one
                                // opens verification, and anyone else opens messages with their
                                // id.
                                profile.value.isSelf && profile.value.identityVerified -> onToast("身份已认证")
                                profile.value.isSelf -> onVerifyIdentity()
                                else -> onOpenMessages(profile.value.id)
                            }
                        }
                    )
                }

                OutlineCapsuleButton("隐私与安全设置", onClick = onOpenMembership)
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Small label-over-value chip used for the three requirement summaries.
 */
@Composable
private fun DetailPill(label: String, value: String) {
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
 * Activity detail with registration. Registration state is loaded on entry and set locally after a
 * successful registration.
 */
@Composable
fun ActivityDetailScreen(
    activity: ActivityItem,
    onBack: () -> Unit,
    onToast: (String) -> Unit
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val registered = remember(activity.id) { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }

    // Registration state is found by scanning all of the user's registrations for this activity
    // id.
    LaunchedEffect(activity.id) {
        try {
            registered.value = repo.myActivityRegistrations().any { it.activity.id == activity.id }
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
                    Text(activity.tag, color = ZhiaiColors.gold, fontWeight = FontWeight.Bold)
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
                    Text("时间：${activity.time}")
                    Text("地点：${activity.location}")
                    // Counts come from the passed item and do not change after registering on this
                    // screen.
                    Text("报名：${activity.registered}/${activity.max}")
                    Text(activity.desc, color = ZhiaiColors.textSecondary)
                    if (registered.value) {
                        Box(
                            modifier = Modifier.fillMaxWidth().clip(CircleShape)
                                .background(ZhiaiColors.softPurpleGradient).padding(14.dp),
                            contentAlignment = Alignment.Center
                        ) { Text("已报名成功", color = Color.White, fontWeight = FontWeight.Bold) }
                    } else {
                        // Disabled while a request is in flight or when the activity is full, for
                        // example at 20/20.
                        GradientButton(
                            text = if (submitting.value) "报名中..." else "立即报名",
                            enabled = !submitting.value && activity.registered < activity.max,
                            onClick = {
                                submitting.value = true
                                scope.launch {
                                    runCatching {
                                        repo.registerActivity(activity.id)
                                        // Set only when registerActivity returns without throwing.
                                        // This swaps the button for the success banner.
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
