/*
 * Renders one UserCardUi as a vertical stack of titled profile sections. The first three sections
 * always show their headings. The interests, heartbeat-signal and match-reason sections appear
 * only when their data is present. Null fields are dropped rather than shown as empty values.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.UserCardUi
import com.privatia.app.ui.theme.ZhiaiColors

@Composable
internal fun ProfileDetailBody(profile: UserCardUi) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("基本资料", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each pill appears only when its field is non-null, so the row holds zero to three
            // pills. For example, a height of 170 reads "170cm" and a completeness of 80 reads
            // "80%".
            profile.height?.let { DetailPill("身高", "${it}cm") }
            profile.education?.let { DetailPill("学历", it) }
            profile.completeness?.let { DetailPill("资料", "${it}%") }
        }
        Spacer(Modifier.height(18.dp))
        Text("关于我", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // A null bio falls back to a fixed placeholder sentence, so this section never renders
        // empty. An empty but non-null bio is shown as it is.
        Text(
            profile.bio ?: "这个人很神秘，还没有填写简介。",
            color = ZhiaiColors.textSecondary,
            fontSize = 14.sp,
            lineHeight = 22.sp
        )
        Spacer(Modifier.height(18.dp))
        Text("生活与工作", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(9.dp))
        // listOfNotNull drops the entries for null fields, so only present facts get a line, in
        // this fixed order. If all five are null, the heading stands alone.
        listOfNotNull(
            profile.hometown?.let { "家乡：$it" },
            profile.industry?.let { "行业：$it" },
            profile.occupation?.let { "职业：$it" },
            profile.incomeRange?.let { "收入：$it" },
            profile.maritalStatus?.let { "婚姻状态：$it" }
        ).forEach { Text(it, color = ZhiaiColors.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(vertical = 3.dp)) }
        if (profile.interests.isNotEmpty()) {
            Spacer(Modifier.height(15.dp))
            Text("兴趣爱好", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(profile.interests.joinToString("  ·  "), color = ZhiaiColors.purple, fontSize = 13.sp, modifier = Modifier.padding(top = 7.dp))
        }
        // Unlike bio, blank text counts as absent here. The orEmpty below only satisfies the
        // nullable type, because this check has already ruled out null.
        if (!profile.heartbeatSignal.isNullOrBlank()) {
            Spacer(Modifier.height(15.dp))
            Text("心动信号", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(profile.heartbeatSignal.orEmpty(), color = ZhiaiColors.textSecondary, fontSize = 13.sp, lineHeight = 20.sp, modifier = Modifier.padding(top = 7.dp))
        }
        // An empty list hides the whole section. Reasons are joined with a single-spaced dot,
        // narrower than the separator used for interests.
        if (profile.matchReasons.isNotEmpty()) {
            Spacer(Modifier.height(15.dp))
            Text("为什么推荐给你", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(profile.matchReasons.joinToString(" · "), color = ZhiaiColors.pink, fontSize = 13.sp, modifier = Modifier.padding(top = 7.dp))
        }
    }
}
