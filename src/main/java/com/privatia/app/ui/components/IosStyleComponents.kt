/*
 * Shared Compose building blocks for the app's screens: a top header with a brand logo, an
 * optional city chip and search and notification buttons, a round icon button that the header
 * reuses, a section title row with an optional action pill, a tinted status pill, and two image
 * composables for user photos and activity covers. The image composables load a remote URL with
 * Coil when one is present and otherwise draw a bundled drawable. profileFallback and
 * activityFallback choose that drawable, and it is also Coil's placeholder and error image. All
 * components are stateless and report taps through lambdas supplied by the caller.
 */
package com.privatia.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.privatia.app.R
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.resolveMediaUrl
import com.privatia.app.ui.theme.ZhiaiColors

/**
 * Stateless header row: each tap is forwarded to the matching lambda, and all of them default to
 * no-ops. notificationCount only drives the badge, so callers must supply both the count and the
 * handlers.
 */
@Composable
fun ZhiaiPageHeader(
    modifier: Modifier = Modifier,
    city: String = "长沙",
    showCity: Boolean = true,
    notificationCount: Int = 0,
    onCity: () -> Unit = {},
    onSearch: () -> Unit = {},
    onNotifications: () -> Unit = {},
) {
    // statusBarsPadding moves the content below the system status bar before the fixed padding is
    // applied, so the header can sit at the very top of an edge-to-edge screen.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the brand column all the width left after the chip and buttons are
        // measured, which pushes those controls to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.brand_logo),
                    contentDescription = "织爱无忧 Logo",
                    modifier = Modifier.size(36.dp),
                    contentScale = ContentScale.Fit,
                )
                Spacer(Modifier.size(6.dp))
                // The brand text is filled with the theme's gradient brush through TextStyle
                // rather than with a solid color.
                Text(
                    text = "织爱无忧",
                    style = TextStyle(
                        brush = ZhiaiColors.primaryGradient,
                        fontSize = 27.sp,
                        fontWeight = FontWeight.ExtraBold,
                    ),
                )
            }
            Text(
                text = "长沙本地 · 真实相亲",
                color = ZhiaiColors.textTertiary,
                fontSize = 12.sp,
            )
        }
        // With showCity false, both the chip and its trailing spacer are dropped, so the search
        // button follows the brand column directly.
        if (showCity) {
            // A 999dp corner radius exceeds half the chip's height, so the shape becomes a full
            // capsule. Padding comes after clickable, so the padded area is part of the touch
            // target.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(Color.White)
                    .clickable(onClick = onCity)
                    .padding(horizontal = 11.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Outlined.LocationOn,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = ZhiaiColors.textSecondary,
                )
                Text(
                    text = city,
                    color = ZhiaiColors.textSecondary,
                    fontSize = 12.sp,
                )
            }
            Spacer(Modifier.size(8.dp))
        }
        RoundIconButton(Icons.Outlined.Search, "搜索", onSearch)
        Spacer(Modifier.size(8.dp))
        // The Box lets the badge overlap the button by aligning it to the top-end corner of the
        // 44dp circle.
        Box {
            RoundIconButton(Icons.Outlined.NotificationsNone, "通知", onNotifications)
            // A count of zero or below shows no badge at all.
            if (notificationCount > 0) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(ZhiaiColors.error),
                    contentAlignment = Alignment.Center,
                ) {
                    // The number is capped at 9, so a count of 15 shows 9, and only counts from 1
                    // to 9 appear as they are.
                    Text(
                        text = notificationCount.coerceAtMost(9).toString(),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * A fixed 44dp white circle with a soft shadow, which the header reuses for search and
 * notifications.
 */
@Composable
fun RoundIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here. The shadow comes before clip so it is drawn outside the circle,
    // clip precedes background so the white fill is round, and clickable follows clip so its
    // ripple stays inside the circle.
    Box(
        modifier = modifier
            .size(44.dp)
            .shadow(
                elevation = 8.dp,
                shape = CircleShape,
                ambientColor = Color.Black.copy(alpha = 0.04f),
            )
            .clip(CircleShape)
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(23.dp),
            tint = ZhiaiColors.textSecondary,
        )
    }
}

/**
 * Title row for a content section. The subtitle and the action are each shown only when non-null
 * and non-blank, so an empty string hides them just as null does.
 */
@Composable
fun IosSectionHeader(
    title: String,
    subtitle: String? = null,
    action: String? = null,
    onAction: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Bottom alignment lines the action pill up with the bottom of the title block, whether or not
    // a subtitle is shown.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                title,
                color = ZhiaiColors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // The subtitle is held to one line and ellipsized, so a long string cannot make the
            // title block taller.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    subtitle,
                    color = ZhiaiColors.textSecondary,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // onAction is attached only when an action label is shown; with a blank label the handler
        // is never reachable.
        if (!action.isNullOrBlank()) {
            Text(
                text = action,
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(ZhiaiColors.bgElevated)
                    .clickable(onClick = onAction)
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                color = ZhiaiColors.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * The background is the text color at 11% alpha, so one color argument sets both the label and the
 * lighter tint behind it.
 */
@Composable
fun StatusPill(
    text: String,
    color: Color = ZhiaiColors.purple,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = 0.11f))
            .padding(horizontal = 9.dp, vertical = 5.dp),
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Shows the image at avatarUrl when that URL is non-blank, and otherwise the per-user fallback
 * drawable. The same fallback is Coil's placeholder while the image loads and its error image if
 * the request fails.
 */
@Composable
fun ProfilePhoto(
    user: UserCardUi,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Computed on every call, even when a URL exists, because AsyncImage needs it for its
    // placeholder and error painters.
    val fallback = profileFallback(user)
    if (!user.avatarUrl.isNullOrBlank()) {
        AsyncImage(
            model = user.avatarUrl,
            contentDescription = "${user.nickname}的照片",
            modifier = modifier,
            placeholder = painterResource(fallback),
            error = painterResource(fallback),
            contentScale = contentScale,
        )
    } else {
        Image(
            painter = painterResource(fallback),
            contentDescription = "${user.nickname}的照片",
            modifier = modifier,
            contentScale = contentScale,
        )
    }
}

/**
 * Follows the same pattern as ProfilePhoto, except that coverUrl is first passed through
 * resolveMediaUrl and the blank check applies to that result.
 */
@Composable
fun ActivityCover(
    activity: ActivityItem,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val fallback = activityFallback(activity)
    val url = resolveMediaUrl(activity.coverUrl)
    if (!url.isNullOrBlank()) {
        AsyncImage(
            model = url,
            contentDescription = activity.title,
            modifier = modifier,
            placeholder = painterResource(fallback),
            error = painterResource(fallback),
            contentScale = contentScale,
        )
    } else {
        Image(
            painter = painterResource(fallback),
            contentDescription = activity.title,
            modifier = modifier,
            contentScale = contentScale,
        )
    }
}

/**
 * Returns a drawable resource id from one of two ten-entry pools, chosen by gender and indexed by
 * the user's id. The index masks off the sign bit of id.hashCode() so it is never negative: a hash
 * of -7 becomes 2147483641, and 2147483641 % 10 selects index 1.
 */
fun profileFallback(user: UserCardUi): Int {
    val female = intArrayOf(
        R.drawable.profile_female_01,
        R.drawable.profile_female_02,
        R.drawable.profile_female_03,
        R.drawable.profile_female_04,
        R.drawable.profile_female_05,
        R.drawable.profile_female_06,
        R.drawable.profile_female_07,
        R.drawable.profile_female_08,
        R.drawable.profile_female_09,
        R.drawable.profile_female_10,
    )
    val male = intArrayOf(
        R.drawable.profile_male_01,
        R.drawable.profile_male_02,
        R.drawable.profile_male_03,
        R.drawable.profile_male_04,
        R.drawable.profile_male_05,
        R.drawable.profile_male_06,
        R.drawable.profile_male_07,
        R.drawable.profile_male_08,
        R.drawable.profile_male_09,
        R.drawable.profile_male_10,
    )
    // Gender is compared after uppercasing, so "male" or "Male" selects the male pool. Null and
    // every other value fall through to the female pool.
    val pool = if (user.gender?.uppercase() == "MALE") male else female
    // Stable pick per user id, so the same user always gets the same placeholder.
    return pool[(user.id.hashCode() and Int.MAX_VALUE) % pool.size]
}

/**
 * The checks run in order and the first match wins. A title containing the first keyword gets the
 * board-game cover even if it also contains the hiking keyword or its category is OUTDOOR.
 */
fun activityFallback(activity: ActivityItem): Int = when {
    activity.title.contains("桌游") -> R.drawable.activity_boardgame
    // The hiking image is used when the title contains the second keyword or the category equals
    // "OUTDOOR" exactly, so the category check is case-sensitive. Anything unmatched gets the
    // coffee image.
    activity.title.contains("徒步") || activity.category == "OUTDOOR" -> R.drawable.activity_hiking
    else -> R.drawable.activity_coffee
}
