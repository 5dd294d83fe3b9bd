/*
 * Renders one row of the safety center's blocked-users list. It reads a BlockedUserItem by index,
 * maps its nested user and profile into a UserCardUi, and lays out the avatar, the nickname, a
 * fixed caption and an unblock button. The class is itself a composable function of
 * (LazyItemScope, Int), so an instance can be handed to a lazy list as its item content. The
 * coroutine scope, repository, toast callback and the two MutableStates are not used for drawing.
 * They are only passed through to the SafetyCenterUnblockAction that each row builds for its
 * button.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.resolveMediaUrl
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CoroutineScope

internal class SafetyCenterBlockedItem(
    private val items: List<BlockedUserItem>,
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val blockedState: MutableState<List<BlockedUserItem>>,
    private val overviewState: MutableState<SecurityOverview?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size or this throws, so the lazy list's item count
        // should come from this same list.
        val blocked = items[index]
        // blocked.blocked is the user behind the entry, and profile can be null, in which case
        // each profile-derived field below gets its fallback or null.
        val profile = blocked.blocked.profile
        // Missing profile fields fall back to the nickname "织爱用户", the city "长沙" and completeness
        // 0. isOnline is always false for blocked entries.
        val ui = UserCardUi(
            id = blocked.blocked.id,
            nickname = profile?.nickname ?: "织爱用户",
            gender = profile?.gender,
            age = profile?.age,
            height = profile?.height,
            city = profile?.city ?: "长沙",
            district = profile?.district,
            occupation = profile?.occupation,
            education = profile?.education,
            bio = profile?.bio,
            // Primary photo first, otherwise the first photo in the list
            avatarUrl = resolveMediaUrl(blocked.blocked.photos?.firstOrNull { it.isPrimary == true }?.url)
                ?: resolveMediaUrl(blocked.blocked.photos?.firstOrNull()?.url),
            isOnline = false,
            completeness = profile?.completeness ?: 0,
        )
        // clip comes before background so the white fill gets the 18dp rounded corners, and
        // padding comes after so the 12dp inset lies inside the card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White)
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProfilePhoto(user = ui, modifier = Modifier
                .size(52.dp)
                .clip(CircleShape))
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the 52dp photo and 12dp
            // spacer, which pushes the button to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = ui.nickname, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                Text("已阻止查看资料和发送消息", color = ZhiaiColors.textTertiary, fontSize = 11.sp)
            }
            // A new action is built on each recomposition; it gets this row's entry plus the same
            // shared states that every row receives.
            TextButton(
                onClick = SafetyCenterUnblockAction(
                    scope = scope,
                    repo = repo,
                    blocked = blocked,
                    onToast = onToast,
                    blockedState = blockedState,
                    overviewState = overviewState,
                ),
            ) {
                Text("解除阻止")
            }
        }
    }
}
