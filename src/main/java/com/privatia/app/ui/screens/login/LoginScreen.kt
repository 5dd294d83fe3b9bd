/*
 * Renders a scrollable login and registration form with Jetpack Compose and, on submit, checks the
 * input locally before calling the repository to log in or register. LoginScreen keeps every form
 * field as remembered Compose state. The mode toggle decides whether the confirm-password, gender
 * and invite-code inputs appear and which repository call runs. submit receives the current field
 * values plus a setter for the loading flag, reports problems through the shared SnackbarHostState
 * via toast, and calls onLoggedIn only after the repository call returns without throwing.
 */
package com.privatia.app.ui.screens.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.R
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.BrandLogo
import com.privatia.app.ui.components.GradientButton
import com.privatia.app.ui.components.PasswordField
import com.privatia.app.ui.components.PhoneField
import com.privatia.app.ui.theme.ZhiaiColors

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Both stops are transparent, so ModeChip can pass a Brush to background in the unselected state
 * as well, matching the Brush type of the selected gradient.
 */
private val BrushTransparent = Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))

@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    // Switching modes does not clear confirm, gender or inviteCode; they keep their values while
    // hidden, and submit reads them only in register mode.
    var isRegister by remember { mutableStateOf(false) }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // Holds the exact strings "MALE" or "FEMALE"; the gender chips compare against these and
    // register receives them unchanged.
    var gender by remember { mutableStateOf("MALE") }
    var inviteCode by remember { mutableStateOf("") }
    // Starts checked, so consent is pre-given; submit stops with a message only if the user
    // unticks it.
    var agreed by remember { mutableStateOf(true) }
    // Passed to GradientButton; submit sets it true before launching the request and clears it in
    // its finally block.
    var loading by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Read from the application singleton on each recomposition rather than remembered, then
    // handed to submit as a parameter.
    val repository = PrivaTiaApplication.instance.repository

    // An outer Box lets the SnackbarHost declared last overlay the bottom of the scrolling column.
    Box(modifier = Modifier.fillMaxSize().background(ZhiaiColors.pageBackground)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(8.dp))
            BrandLogo()

            Spacer(modifier = Modifier.height(16.dp))
            // 登录页插画
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(205.dp)
                    .clip(RoundedCornerShape(25.dp)),
            ) {
                Image(
                    painter = painterResource(R.drawable.login_hero),
                    contentDescription = "长沙真实相亲",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // Darkening overlay, transparent at the top and tinted at the bottom, drawn over
                // the image so the white text anchored bottom-start stays readable.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Transparent, Color(0x9E4B214E)),
                            ),
                        ),
                )
                // Box children stack in declaration order: image, then overlay, then this text
                // column on top.
                Column(modifier = Modifier.align(Alignment.BottomStart).padding(18.dp)) {
                    Text(
                        "认真相遇，从真实开始",
                        color = Color.White,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        "长沙本地 · 实名认证 · 安全交友",
                        color = Color.White.copy(alpha = 0.88f),
                        fontSize = 12.sp,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        // Fixed decorative tags with no click handling.
                        listOf("真实资料", "隐私保护", "认真交友").forEach { tag ->
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(Color.White.copy(alpha = 0.90f))
                                    .padding(horizontal = 9.dp, vertical = 5.dp),
                            ) {
                                Text(
                                    tag,
                                    color = ZhiaiColors.purple,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(18.dp))
            // Two-segment toggle; the 999.dp corner radius exceeds any chip height, so the outline
            // is always a full pill.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(Color.White)
                    .border(1.dp, ZhiaiColors.border, RoundedCornerShape(999.dp))
                    .padding(4.dp),
            ) {
                // The chips receive opposite selected flags derived from one boolean, so exactly
                // one is highlighted at a time.
                ModeChip("登录", !isRegister) { isRegister = false }
                ModeChip("注册", isRegister) { isRegister = true }
            }

            Spacer(modifier = Modifier.height(24.dp))
            PhoneField(phone, { phone = it })
            Spacer(modifier = Modifier.height(12.dp))
            PasswordField(password, { password = it })
            // Register-only inputs; in login mode they leave the composition entirely rather than
            // being hidden.
            if (isRegister) {
                Spacer(modifier = Modifier.height(12.dp))
                PasswordField(confirm, { confirm = it }, "确认密码")

                Spacer(modifier = Modifier.height(14.dp))
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        "我的性别（用于推荐匹配对象）",
                        color = ZhiaiColors.textSecondary,
                        fontSize = 12.sp,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // weight(1f) on both chips splits the row width evenly; it resolves here
                        // because the modifier is built inside the Row's scope.
                        GenderChip("男生", gender == "MALE", Modifier.weight(1f)) { gender = "MALE" }
                        GenderChip("女生", gender == "FEMALE", Modifier.weight(1f)) { gender = "FEMALE" }
                    }
                    Text(
                        "注册后平台将优先推荐异性资料，可在资料页继续完善择偶要求。",
                        modifier = Modifier.padding(top = 6.dp),
                        color = ZhiaiColors.textTertiary,
                        fontSize = 10.sp,
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))
                // Input is normalised on every keystroke: uppercased with Locale.ROOT so casing
                // does not depend on the device language, stripped of non-letter/non-digit
                // characters, then cut to 12. Typing "ab-12 c" yields "AB12C".
                OutlinedTextField(
                    value = inviteCode,
                    onValueChange = { v ->
                        inviteCode = v.uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }.take(12)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("邀请码（选填）") },
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                )
            }

            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only flips agreed; the agreement text beside it is plain text with no link.
                Checkbox(
                    checked = agreed,
                    onCheckedChange = { agreed = it },
                    colors = CheckboxDefaults.colors(checkedColor = ZhiaiColors.purple),
                )
                Text(
                    "我已阅读并同意《用户协议》《隐私政策》",
                    color = ZhiaiColors.textSecondary,
                    fontSize = 12.sp,
                )
            }

            Spacer(modifier = Modifier.height(12.dp))
            // The lambda reads the delegated state when clicked, so submit gets the values current
            // at that moment; loading is passed as a setter because submit clears it later from a
            // coroutine.
            GradientButton(
                text = if (isRegister) "注册并登录" else "登录",
                onClick = { submit(scope, agreed, snackbar, phone, password, isRegister, confirm, { loading = it }, repository, onLoggedIn, gender, inviteCode) },
                loading = loading,
            )
        }

        // Declared after the Column so it draws above the form content.
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
        )
    }
}

/**
 * Stateless selectable pill; the parent owns the selection and updates it in onClick.
 */
@Composable
private fun ModeChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // clickable sits after clip, so the touch ripple is confined to the rounded shape.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (selected) ZhiaiColors.primaryGradient else BrushTransparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 28.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) Color.White else ZhiaiColors.textSecondary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Gender option tile whose selection state is owned by the caller.
 */
@Composable
private fun GenderChip(
    text: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier is applied first, so its weight sizes the tile before clipping, border
    // and padding.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) ZhiaiColors.purple.copy(alpha = 0.12f) else Color.White)
            .border(
                1.dp,
                if (selected) ZhiaiColors.purple else ZhiaiColors.border,
                RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) ZhiaiColors.purple else ZhiaiColors.textSecondary,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * showSnackbar suspends until the snackbar is dismissed, so each message runs in its own coroutine
 * and the caller never blocks.
 */
private fun toast(scope: CoroutineScope, snackbar: SnackbarHostState, msg: String) {
    scope.launch { snackbar.showSnackbar(msg) }
}

/**
 * Validates in a fixed order and reports only the first failure; the loading flag and the network
 * call are reached only after every check passes.
 */
private fun submit(
    scope: CoroutineScope,
    agreed: Boolean,
    snackbar: SnackbarHostState,
    phone: String,
    password: String,
    isRegister: Boolean,
    confirm: String,
    setLoading: (Boolean) -> Unit,
    repository: AppRepository,
    onLoggedIn: () -> Unit,
    gender: String,
    inviteCode: String,
) {
    if (!agreed) { toast(scope, snackbar, "请先同意用户协议与隐私政策"); return }
    // Requires exactly 11 digits, a leading 1 and a second digit from 3 to 9: "13812345678"
    // passes, "12812345678" fails on the second digit, and a 10-digit number fails on length.
    if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) { toast(scope, snackbar, "请输入正确的手机号"); return }
    // Counts characters only: "1234567" (7) is rejected and any 8-character string is accepted.
    if (password.length < 8) { toast(scope, snackbar, "密码至少 8 位"); return }
    // Confirmation matters only when registering; login ignores confirm.
    if (isRegister && password != confirm) { toast(scope, snackbar, "两次密码不一致"); return }
    // Set before launch so the loading state shows immediately instead of after the coroutine
    // starts.
    setLoading(true)
    scope.launch {
        try {
            // Whichever call runs must return without throwing for onLoggedIn to be reached;
            // gender and inviteCode go only to register, and an empty invite code is passed as is.
            if (isRegister) repository.register(phone, password, gender, inviteCode) else repository.login(phone, password)
            onLoggedIn()
        } catch (e: Exception) {
            // Shows the exception's message, or the generic fallback text when the message is
            // null.
            toast(scope, snackbar, e.message ?: "操作失败")
        } finally { setLoading(false) }
    }
}
