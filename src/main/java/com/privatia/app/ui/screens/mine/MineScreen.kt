/*
 * Shows the Mine tab, where one remembered page value in MineScreen picks either the account menu
 * or one of five sub-pages drawn in the menu's place, each given a back action that returns to the
 * menu. The menu and every page except Settings load their own data from the application's
 * repository in a LaunchedEffect when they enter composition. Load failures go to onToast with the
 * exception's message or a fixed fallback text. Form values live in remembered MutableState
 * objects that the shared field composables write directly, and submits run in the page's
 * coroutine scope through helpers handed those same states. The profile and verification pages
 * send both the back row and the system back gesture through one leave check that can raise a
 * discard dialog.
 */
package com.privatia.app.ui.screens.mine

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.CardMembership
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.AuthMeResponse
import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.ConversationPartnerDto
import com.privatia.app.data.model.ReferralDashboard
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.toUi
import com.privatia.app.ui.components.GradientButton
import com.privatia.app.ui.components.IosSectionHeader
import com.privatia.app.ui.components.OutlineCapsuleButton
import com.privatia.app.ui.components.PasswordField
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.components.StatusPill
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.launch

/**
 * Menu is the home state, and the other five values each name a page drawn in the menu's place;
 * MineScreen switches on them with an exhaustive when.
 */
private enum class MinePage { Menu, Profile, Verification, Invitations, Safety, Settings }

/**
 * The Mine tab: the account header and the menu, or one of its pages in the menu's place.
 */
@Composable
fun MineScreen(
    onOpenMembership: () -> Unit,
    onOpenNotifications: () -> Unit,
    unreadNotifications: Int,
    initialFeature: String?,
    onFeatureConsumed: () -> Unit,
    onLogout: () -> Unit,
    onToast: (String) -> Unit,
) {
    // Held with remember, so the page survives recomposition but falls back to Menu whenever
    // MineScreen leaves composition and is composed again.
    val page = remember { mutableStateOf(MinePage.Menu) }
    // A feature handed over by the shell opens its page once, then is cleared there.
    LaunchedEffect(initialFeature) {
        // Only "profile" and "verification" move the page; any other non-null value leaves the
        // page as it is but is still reported as consumed below.
        when (initialFeature) {
            "profile" -> page.value = MinePage.Profile
            "verification" -> page.value = MinePage.Verification
        }
        // Runs after the page switch, so the caller learns the feature was used only once the page
        // is set. If the caller then passes null, the effect restarts with null and does nothing.
        if (initialFeature != null) onFeatureConsumed()
    }
    // Remembered so every page receives the same lambda instance on each recomposition instead of
    // a fresh one.
    val backToMenu = remember<() -> Unit> { { page.value = MinePage.Menu } }
    // Each branch is a separate composable, so switching pages drops the old page's remembered
    // state; reopening a page starts its fields empty and runs its load again.
    when (page.value) {
        // Five menu rows switch the page through onOpen, while membership and notifications leave
        // this screen through the caller's callbacks.
        MinePage.Menu -> MineMenu(
            onOpen = { page.value = it },
            onOpenMembership = onOpenMembership,
            onOpenNotifications = onOpenNotifications,
            unreadNotifications = unreadNotifications,
            onToast = onToast,
        )
        MinePage.Profile -> ProfileEditPage(backToMenu, onToast)
        MinePage.Verification -> VerificationPage(backToMenu, onToast)
        MinePage.Invitations -> InvitationsPage(backToMenu, onToast)
        MinePage.Safety -> SafetyCenterPage(backToMenu, onLogout, onToast)
        MinePage.Settings -> SettingsPage(backToMenu, onLogout, onToast)
    }
}

/**
 * Account header plus the menu list; it fetches the account again each time it returns to
 * composition, for example after any page goes back to the menu.
 */
@Composable
private fun MineMenu(
    onOpen: (MinePage) -> Unit,
    onOpenMembership: () -> Unit,
    onOpenNotifications: () -> Unit,
    unreadNotifications: Int,
    onToast: (String) -> Unit,
) {
    // Both are read from the application singleton on every composition rather than passed in.
    val repo = PrivaTiaApplication.instance.repository
    val tokenStore = PrivaTiaApplication.instance.tokenStore
    val me = remember { mutableStateOf<AuthMeResponse?>(null) }
    val storedNickname = remember { mutableStateOf("") }
    val storedPhone = remember { mutableStateOf("") }
    // The stored session fills the header at once; the server's account replaces it when loaded.
    LaunchedEffect(Unit) {
        // The token store's saved values are read first, so the header has a name and phone before
        // the network call finishes or if it fails.
        storedNickname.value = tokenStore.getNickname().orEmpty()
        storedPhone.value = tokenStore.getPhone().orEmpty()
        try {
            // On success the server account takes priority in the header; on failure me stays null
            // and the stored values remain on screen.
            me.value = repo.me()
        } catch (e: Exception) {
            onToast(e.message ?: "账户信息加载失败")
        }
    }
    val account = me.value
    // Built even while the account is still null, with an empty id and null profile and photos, so
    // ProfilePhoto gets its usual input before and after loading.
    val user = ConversationPartnerDto(id = account?.id.orEmpty(), profile = account?.profile, photos = account?.photos).toUi()
    val tier = account?.membershipTier
    Column(
        Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("我的", color = ZhiaiColors.textPrimary, fontSize = 27.sp, fontWeight = FontWeight.ExtraBold)
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(26.dp))
                .background(ZhiaiColors.softPurpleGradient)
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProfilePhoto(user = user, modifier = Modifier.size(64.dp).clip(CircleShape))
            Spacer(Modifier.size(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Three-step fallback: the server nickname if not blank, else the stored nickname,
                // else a fixed default name. With a blank server nickname and stored "A", the
                // header shows "A".
                Text(
                    user.nickname.ifBlank { storedNickname.value.ifBlank { "织爱用户" } },
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Uses the server phone whenever the account is loaded and its phone is non-null;
                // otherwise the stored phone.
                Text(account?.phone ?: storedPhone.value, color = Color.White.copy(alpha = 0.9f), fontSize = 12.sp)
                // A tier that is null, blank, "FREE" or "NONE" shows the ordinary-user label; any
                // other value, for example "GOLD", shows the member label.
                StatusPill(
                    text = if (tier.isNullOrBlank() || tier == "FREE" || tier == "NONE") "普通用户" else "织爱会员",
                    color = Color.White,
                )
            }
        }
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(22.dp))
                .background(Color.White),
        ) {
            MineMenuRow(Icons.Outlined.Edit, "编辑资料") { onOpen(MinePage.Profile) }
            MineMenuRow(Icons.Outlined.VerifiedUser, "认证中心") { onOpen(MinePage.Verification) }
            MineMenuRow(Icons.Outlined.CardMembership, "会员中心", onClick = onOpenMembership)
            MineMenuRow(Icons.Outlined.CardGiftcard, "邀请好友") { onOpen(MinePage.Invitations) }
            // Only this row passes a badge, so only notifications can show a count.
            MineMenuRow(Icons.Outlined.NotificationsNone, "消息通知", badge = unreadNotifications, onClick = onOpenNotifications)
            MineMenuRow(Icons.Outlined.Shield, "安全中心") { onOpen(MinePage.Safety) }
            MineMenuRow(Icons.Outlined.Settings, "设置") { onOpen(MinePage.Settings) }
        }
    }
}

@Composable
private fun MineMenuRow(icon: ImageVector, title: String, badge: Int = 0, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = ZhiaiColors.purple, modifier = Modifier.size(22.dp))
        Spacer(Modifier.size(12.dp))
        Text(title, Modifier.weight(1f), color = ZhiaiColors.textPrimary, fontSize = 15.sp)
        // Zero and negative counts both hide the pill; 3 shows "3" in the error colour.
        if (badge > 0) StatusPill(text = badge.toString(), color = ZhiaiColors.error)
        Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = ZhiaiColors.textTertiary)
    }
}

/**
 * A page in the menu's place: the back row, then the page's own content.
 */
@Composable
private fun MinePageFrame(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The frame itself does not scroll, so each page chooses its own scrolling body: a plain
    // scrolling column, or a LazyColumn, which cannot sit inside a same-direction verticalScroll.
    Column(Modifier.fillMaxSize().background(ZhiaiColors.pageBackground)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text(title, Modifier.weight(1f), color = ZhiaiColors.textPrimary, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold)
        }
        content()
    }
}

@Composable
private fun ScrollingBody(content: @Composable ColumnScope.() -> Unit) {
    // Fills the space below the frame's title row and scrolls all page cards together.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
private fun MineCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content,
    )
}

@Composable
private fun MineField(
    label: String,
    state: MutableState<String>,
    hint: String = "",
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
) {
    // Edits write straight into the caller's state, so that state is the only copy of the value
    // and what snapshot and submit helpers read.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { Text(hint, color = ZhiaiColors.textPlaceholder) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(16.dp),
    )
}

@Composable
private fun MineChoice(text: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The caller decides selection by comparing its state with a code; clicking only sets a value,
    // so a choice cannot be cleared back to empty.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) ZhiaiColors.purple.copy(alpha = 0.12f) else Color.White)
            .border(1.dp, if (selected) ZhiaiColors.purple else ZhiaiColors.border, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (selected) ZhiaiColors.purple else ZhiaiColors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = ZhiaiColors.textSecondary, fontSize = 13.sp)
        Text(value, color = ZhiaiColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Edits the member's profile. Every field is its own MutableState, which the load fills, the
 * fields change, snapshot() reads and saveProfile receives.
 */
@Composable
private fun ProfileEditPage(onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val nickname = remember { mutableStateOf("") }
    val gender = remember { mutableStateOf("") }
    // Both this default and the load's fallback use "GENERAL", so a profile without a category
    // shows the non-workplace choice selected.
    val memberCategory = remember { mutableStateOf("GENERAL") }
    val birthday = remember { mutableStateOf("") }
    val height = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val district = remember { mutableStateOf("") }
    val hometown = remember { mutableStateOf("") }
    val education = remember { mutableStateOf("") }
    val occupation = remember { mutableStateOf("") }
    val industry = remember { mutableStateOf("") }
    val incomeRange = remember { mutableStateOf("") }
    val maritalStatus = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }
    val heartbeatSignal = remember { mutableStateOf("") }
    val interests = remember { mutableStateOf("") }
    val schedule = remember { mutableStateOf("") }
    val avatarUri = remember { mutableStateOf<Uri?>(null) }
    val saving = remember { mutableStateOf(false) }
    val showDiscardDialog = remember { mutableStateOf(false) }
    val me = remember { mutableStateOf<AuthMeResponse?>(null) }
    // A local function, so every call reads the fields' values at that moment; it is called for
    // the first baseline, after loading and on every leave.
    fun snapshot() = currentSnapshot(
        nickname, gender, memberCategory, birthday, height, city, district, hometown, education,
        occupation, industry, incomeRange, maritalStatus, bio, heartbeatSignal, interests, schedule, avatarUri,
    )
    // Starts as the empty form's snapshot; if loading fails the baseline stays empty, and anything
    // typed afterwards counts as unsaved.
    val loadedSnapshot = remember { mutableStateOf(snapshot()) }
    // A cancelled pick returns null, which keeps any photo already chosen.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) avatarUri.value = uri
    }

    // The form starts from the member's profile; the loaded values are the baseline for unsaved edits.
    LaunchedEffect(Unit) {
        // If repo.me() throws, none of the fields, me or the baseline change, and only the toast
        // appears.
        try {
            val account = repo.me()
            me.value = account
            val p = account.profile
            nickname.value = p?.nickname.orEmpty()
            gender.value = p?.gender.orEmpty()
            memberCategory.value = p?.memberCategory ?: "GENERAL"
            // Keeps the first ten characters, so a date-time value shrinks to its year-month-day
            // part; a shorter value is kept whole.
            birthday.value = p?.birthday.orEmpty().take(10)
            // A missing height becomes an empty field rather than "null".
            height.value = p?.height?.toString().orEmpty()
            city.value = p?.city.orEmpty()
            district.value = p?.district.orEmpty()
            hometown.value = p?.hometown.orEmpty()
            education.value = p?.education.orEmpty()
            occupation.value = p?.occupation.orEmpty()
            industry.value = p?.industry.orEmpty()
            incomeRange.value = p?.incomeRange.orEmpty()
            maritalStatus.value = p?.maritalStatus.orEmpty()
            bio.value = p?.bio.orEmpty()
            heartbeatSignal.value = p?.heartbeatSignal.orEmpty()
            // The interests list becomes one editable string joined with the same separator the
            // field's hint asks for, so ["hiking", "coffee"] shows as "hiking、coffee".
            interests.value = p?.interests.orEmpty().joinToString("、")
            // Taken after all fields are filled, so the loaded values themselves never count as
            // edits.
            loadedSnapshot.value = snapshot()
        } catch (e: Exception) {
            onToast(e.message ?: "资料加载失败")
        }
    }

    // Shared by the back row and the system back gesture: any difference from the baseline,
    // including a newly picked photo, raises the discard dialog instead of leaving.
    val leave: () -> Unit = {
        if (loadedSnapshot.value != snapshot()) { showDiscardDialog.value = true } else { onBack() }
    }
    // While this page is composed it takes the system back gesture, so back goes through the edit
    // check rather than out of the tab.
    BackHandler(onBack = leave)

    MinePageFrame("编辑资料", leave) {
        ScrollingBody {
            MineCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val photoModifier = Modifier.size(72.dp).clip(CircleShape)
                    // A newly picked photo is previewed from its local URI; until one is picked,
                    // the current server photo is shown from the loaded account.
                    if (avatarUri.value != null) {
                        AsyncImage(model = avatarUri.value, contentDescription = "已选择的照片", modifier = photoModifier, contentScale = ContentScale.Crop)
                    } else {
                        val account = me.value
                        ProfilePhoto(
                            user = ConversationPartnerDto(id = account?.id.orEmpty(), profile = account?.profile, photos = account?.photos).toUi(),
                            modifier = photoModifier,
                        )
                    }
                    Spacer(Modifier.size(14.dp))
                    // The label switches once a photo has been picked.
                    OutlineCapsuleButton(
                        text = if (avatarUri.value == null) "从相册选择照片" else "更换照片",
                        modifier = Modifier.weight(1f),
                        onClick = { pickPhoto.launch("image/*") },
                    )
                }
            }
            MineCard {
                Text("带 * 为必填项", color = ZhiaiColors.textTertiary, fontSize = 12.sp)
                MineField("昵称 *", nickname)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    MineChoice("男生", gender.value == "MALE", Modifier.weight(1f)) { gender.value = "MALE" }
                    MineChoice("女生", gender.value == "FEMALE", Modifier.weight(1f)) { gender.value = "FEMALE" }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    MineChoice("职场会员", memberCategory.value == "WORKPLACE", Modifier.weight(1f)) { memberCategory.value = "WORKPLACE" }
                    MineChoice("非职场会员", memberCategory.value == "GENERAL", Modifier.weight(1f)) { memberCategory.value = "GENERAL" }
                }
                MineField("生日 *", birthday, hint = "1995-08-18")
                MineField("身高（厘米）*", height, hint = "140 至 220", keyboardType = KeyboardType.Number)
                MineField("城市", city, hint = "长沙")
                MineField("区县 *", district)
                MineField("家乡", hometown)
                MineField("学历", education)
                MineField("职业 *", occupation)
                MineField("行业", industry)
                MineField("收入范围", incomeRange)
                MineField("婚姻状况", maritalStatus)
                MineField("自我介绍 *", bio, singleLine = false)
                MineField("心动信号", heartbeatSignal)
                MineField("兴趣爱好", interests, hint = "用、分隔，如 徒步、咖啡")
                MineField("作息", schedule, hint = "如 早八晚五、轮班")
            }
            // The button's loading look follows saving, which saveProfile receives together with
            // every field, the context, onBack and the baseline.
            GradientButton(
                text = "保存资料",
                onClick = {
                    scope.launch {
                        saveProfile(
                            onToast, repo, onBack, height, nickname, birthday, district, occupation, bio, saving,
                            gender, memberCategory, city, hometown, education, industry, incomeRange, maritalStatus,
                            heartbeatSignal, interests, schedule, avatarUri, context, loadedSnapshot,
                        )
                    }
                },
                loading = saving.value,
            )
            Spacer(Modifier.size(16.dp))
        }
    }

    // The dismiss handler is built with only the flag; the confirm handler also gets onBack, and
    // it is the only one of the three handlers given a way to leave the page.
    if (showDiscardDialog.value) {
        AlertDialog(
            onDismissRequest = DiscardDialogDismiss(showDiscardDialog),
            title = { Text("放弃未保存的修改？") },
            text = { Text("离开后，本次修改的资料不会保存。") },
            confirmButton = { TextButton(onClick = DiscardDialogConfirm(onBack, showDiscardDialog)) { Text("放弃修改") } },
            dismissButton = { TextButton(onClick = DiscardDialogDismiss(showDiscardDialog)) { Text("继续编辑") } },
        )
    }
}

/**
 * Holds two separate submit forms, identity and workplace, each with its own submitting flag, and
 * a status card that both can refresh through the shared text states.
 */
@Composable
private fun VerificationPage(onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // An empty statusText shows the loading placeholder, and it stays there if the reload fails.
    val statusText = remember { mutableStateOf("") }
    val missingText = remember { mutableStateOf("") }
    val fullName = remember { mutableStateOf("") }
    val idNumber = remember { mutableStateOf("") }
    val privacyConsent = remember { mutableStateOf(false) }
    val identitySubmitting = remember { mutableStateOf(false) }
    val company = remember { mutableStateOf("") }
    val occupation = remember { mutableStateOf("") }
    // The proof type defaults to the first of the three choices below, so one is always selected.
    val proofType = remember { mutableStateOf("WORK_BADGE") }
    val workProof = remember { mutableStateOf<Uri?>(null) }
    val workSubmitting = remember { mutableStateOf(false) }
    val showDiscardDialog = remember { mutableStateOf(false) }
    // A cancelled pick keeps the previously chosen proof image.
    val pickProof = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) workProof.value = uri
    }

    LaunchedEffect(Unit) {
        try {
            // Given the two text states, which fill the status card and the list of missing items.
            reloadVerification(repo, statusText, missingText)
        } catch (e: Exception) {
            onToast(e.message ?: "认证状态加载失败")
        }
    }

    // Typed but unsent input asks before leaving.
    val leave: () -> Unit = {
        val edited = fullName.value.isNotBlank() || idNumber.value.isNotBlank() ||
            company.value.isNotBlank() || occupation.value.isNotBlank() || workProof.value != null
        if (edited) { showDiscardDialog.value = true } else { onBack() }
    }
    // Only the four text fields and a picked proof count as edits; a ticked consent box or a
    // changed proof type alone leaves without asking.
    BackHandler(onBack = leave)

    MinePageFrame("认证中心", leave) {
        ScrollingBody {
            MineCard {
                Text("认证状态", color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                Text(statusText.value.ifBlank { "加载中…" }, color = ZhiaiColors.purple, fontSize = 14.sp, lineHeight = 22.sp)
                // The missing-items line appears only when there is something to list.
                if (missingText.value.isNotBlank()) {
                    Text("待完善资料：" + missingText.value, color = ZhiaiColors.warning, fontSize = 12.sp)
                }
            }
            MineCard {
                IosSectionHeader("实名认证", "姓名与身份证号码两要素核验")
                MineField("真实姓名", fullName)
                MineField("身份证号码", idNumber, hint = "15 或 18 位")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = privacyConsent.value, onCheckedChange = { privacyConsent.value = it })
                    Text("我已阅读并同意实名认证信息处理说明", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
                }
                GradientButton(
                    text = "提交实名认证",
                    onClick = {
                        scope.launch {
                            // A new SubmitIdentityVerification is built on each tap and invoked at
                            // once inside the launched coroutine, with the identity fields, the
                            // consent flag, its own submitting flag and the status states.
                            SubmitIdentityVerification(
                                onToast, repo, fullName, idNumber, privacyConsent, identitySubmitting, statusText, missingText,
                            )()
                        }
                    },
                    loading = identitySubmitting.value,
                )
            }
            MineCard {
                IosSectionHeader("职场认证", "提交后由管理员人工审核")
                MineField("工作单位", company)
                MineField("岗位", occupation)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Pairs each proof code with its label; selection compares codes, so the label
                    // text never reaches the proof type state.
                    listOf("WORK_BADGE" to "工牌", "EMPLOYMENT_CERT" to "在职证明", "LABOR_CONTRACT" to "劳动合同").forEach { (type, label) ->
                        MineChoice(label, proofType.value == type, Modifier.weight(1f)) { proofType.value = type }
                    }
                }
                OutlineCapsuleButton(
                    text = if (workProof.value == null) "选择证明图片" else "已选择证明图片，点击更换",
                    onClick = { pickProof.launch("image/*") },
                )
                GradientButton(
                    text = "提交职场认证",
                    onClick = {
                        scope.launch {
                            // Receives the context, the workplace fields, the picked proof, the
                            // chosen proof type and the same status states as the identity submit.
                            submitWorkVerification(
                                onToast, repo, context, company, occupation, workProof, workSubmitting, proofType,
                                statusText, missingText,
                            )
                        }
                    },
                    loading = workSubmitting.value,
                )
            }
            Spacer(Modifier.size(16.dp))
        }
    }

    if (showDiscardDialog.value) {
        AlertDialog(
            onDismissRequest = VerificationDiscardDismiss(showDiscardDialog),
            title = { Text("放弃填写的认证信息？") },
            text = { Text("离开后，尚未提交的认证信息不会保留。") },
            confirmButton = { TextButton(onClick = VerificationDiscardConfirm(onBack, showDiscardDialog)) { Text("放弃") } },
            dismissButton = { TextButton(onClick = VerificationDiscardDismiss(showDiscardDialog)) { Text("继续填写") } },
        )
    }
}

/**
 * Shows the member's invite code, counts and milestones, plus either the inviter already bound or
 * a form to bind one.
 */
@Composable
private fun InvitationsPage(onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val dashboard = remember { mutableStateOf<ReferralDashboard?>(null) }
    val claimCode = remember { mutableStateOf("") }
    val claiming = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        try {
            reloadReferral(repo, dashboard)
        } catch (e: Exception) {
            onToast(e.message ?: "邀请信息加载失败")
        }
    }
    // Back leaves right away with no edit check, so a typed but unbound code is dropped.
    BackHandler(onBack = onBack)

    MinePageFrame("邀请好友", onBack) {
        ScrollingBody {
            val d = dashboard.value
            MineCard {
                Text("我的邀请码", color = ZhiaiColors.textSecondary, fontSize = 13.sp)
                // A missing or blank code shows a dash.
                Text(d?.inviteCode?.ifBlank { null } ?: "—", color = ZhiaiColors.purple, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                // The link line appears only when the link is non-blank.
                if (!d?.inviteLink.isNullOrBlank()) Text(d?.inviteLink.orEmpty(), color = ZhiaiColors.textTertiary, fontSize = 11.sp)
            }
            MineCard {
                // Counts read 0 until the dashboard loads, or indefinitely if loading fails.
                InfoRow("累计邀请", "${d?.totalInvites ?: 0} 人")
                InfoRow("待生效", "${d?.pendingInvites ?: 0} 人")
                InfoRow("已生效", "${d?.qualifiedInvites ?: 0} 人")
                InfoRow("已获奖励", "${d?.rewardDays ?: 0} 天会员")
                // The next-milestone line appears only when the dashboard has one.
                d?.nextMilestone?.let {
                    Text("下一档：邀请 ${it.count} 人，累计奖励 ${it.totalDays} 天", color = ZhiaiColors.pink, fontSize = 12.sp)
                }
                // Each milestone becomes one row marked reached or not; a null list shows none.
                d?.milestones.orEmpty().forEach {
                    InfoRow("邀请 ${it.count} 人 · ${it.totalDays} 天", if (it.completed) "已达成" else "未达成")
                }
            }
            MineCard {
                // A bound inviter replaces the claim form entirely, so a code can only be entered
                // while invitedBy is null.
                if (d?.invitedBy != null) {
                    Text("已绑定邀请人：" + d.invitedBy, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.SemiBold)
                } else {
                    MineField("好友的邀请码", claimCode)
                    // claimReferralCode receives the dashboard state as well as the code and its
                    // claiming flag.
                    GradientButton(
                        text = "绑定邀请码",
                        onClick = { scope.launch { claimReferralCode(onToast, repo, claimCode, claiming, dashboard) } },
                        loading = claiming.value,
                    )
                }
            }
        }
    }
}

/**
 * Shows account security facts and the blocked list in one LazyColumn, with a confirmation dialog
 * before signing out every device.
 */
@Composable
private fun SafetyCenterPage(onBack: () -> Unit, onLogout: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val overview = remember { mutableStateOf<SecurityOverview?>(null) }
    val blocked = remember { mutableStateOf<List<BlockedUserItem>>(emptyList()) }
    val showLogoutAll = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        try {
            // The two calls run in order: if the overview fails, the blocked list is never
            // requested and stays empty; if only the list fails, the overview still shows.
            overview.value = repo.securityOverview()
            blocked.value = repo.blockedUsers()
        } catch (e: Exception) {
            onToast(e.message ?: "安全信息加载失败")
        }
    }
    BackHandler(onBack = onBack)

    MinePageFrame("安全中心", onBack) {
        // Lazy, so each blocked-user row is composed only when it scrolls into view.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                val o = overview.value
                MineCard {
                    InfoRow("登录手机号", o?.phoneMasked.orEmpty())
                    // Only a true hasPassword shows set; false or an unloaded overview shows not
                    // set.
                    InfoRow("登录密码", if (o?.hasPassword == true) "已设置" else "未设置")
                    // Keeps the first 16 characters and swaps T for a space, so a date-time value
                    // shows its date plus hours and minutes; a missing value shows a dash.
                    InfoRow("最近登录", o?.lastLoginAt?.take(16)?.replace('T', ' ') ?: "—")
                    // Only the first ten characters, the date part of a date-time value, are
                    // shown.
                    InfoRow("注册时间", o?.accountCreatedAt?.take(10) ?: "—")
                    InfoRow("登录中的设备", "${o?.activeSessions ?: 0} 台")
                    InfoRow("已阻止", "${o?.blockedCount ?: 0} 人")
                    // Only "APPROVED" or "VERIFIED" count as verified; any other status, including
                    // null, shows not verified.
                    InfoRow("实名认证", if (o?.realNameStatus == "APPROVED" || o?.realNameStatus == "VERIFIED") "已认证" else "未认证")
                }
            }
            item { IosSectionHeader("已阻止的用户", "解除后对方可以再查看你的资料和发送消息") }
            // The placeholder row appears only for an empty list, which is also the state before
            // loading finishes.
            if (blocked.value.isEmpty()) {
                item { Text("暂无阻止的用户", color = ZhiaiColors.textTertiary, fontSize = 13.sp) }
            }
            // Called as a method: a class can't stand in for a composable lambda at run time.
            items(blocked.value.size) { SafetyCenterBlockedItem(blocked.value, scope, repo, onToast, blocked, overview).invoke(this, it) }
            item {
                OutlineCapsuleButton(text = "退出所有设备", onClick = { showLogoutAll.value = true })
            }
        }
    }

    // Dismiss and confirm handlers get the same flag; only the confirm handler also receives the
    // scope, repo, onLogout and onToast.
    if (showLogoutAll.value) {
        AlertDialog(
            onDismissRequest = SafetyCenterDismissAction(showLogoutAll),
            title = { Text("退出所有设备？") },
            text = { Text("所有设备上的登录都会失效，需要重新登录。") },
            confirmButton = {
                TextButton(onClick = SafetyCenterLogoutAllAction(scope, showLogoutAll, repo, onLogout, onToast)) { Text("全部退出") }
            },
            dismissButton = { TextButton(onClick = SafetyCenterDismissAction(showLogoutAll)) { Text("取消") } },
        )
    }
}

/**
 * Offers a password change in a dialog and a logout button; it loads nothing when opened.
 */
@Composable
private fun SettingsPage(onBack: () -> Unit, onLogout: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val showPasswordDialog = remember { mutableStateOf(false) }
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // Back leaves at once, even while the password dialog holds typed values.
    BackHandler(onBack = onBack)

    MinePageFrame("设置", onBack) {
        ScrollingBody {
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Color.White)) {
                // Reuses the menu row style, with no badge.
                MineMenuRow(Icons.Outlined.Lock, "修改密码") { showPasswordDialog.value = true }
            }
            OutlineCapsuleButton(
                text = "退出登录",
                onClick = { scope.launch { SettingsLogoutAction(repo, onLogout).invoke() } },
            )
        }
    }

    if (showPasswordDialog.value) {
        // Built once per composition while the dialog is open and used for both the outside tap
        // and the cancel button, with all three password fields passed along.
        val dismiss = DismissPasswordAction(showPasswordDialog, currentPassword, newPassword, confirmPassword)
        // The confirm handler receives the scope, repo, toasts, onLogout, all three password
        // fields and the dialog flag.
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text("修改密码") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each field gets its own setter object built around its state, so typing
                    // writes into that state.
                    PasswordField(currentPassword.value, SetCurrentPassword(currentPassword), label = "当前密码")
                    PasswordField(newPassword.value, SetNewPassword(newPassword), label = "新密码")
                    PasswordField(confirmPassword.value, SetConfirmPassword(confirmPassword), label = "确认新密码")
                }
            },
            confirmButton = {
                TextButton(
                    onClick = SubmitPasswordChange(scope, repo, onToast, onLogout, currentPassword, newPassword, showPasswordDialog, confirmPassword),
                ) { Text("确认修改") }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text("取消") } },
        )
    }
}
