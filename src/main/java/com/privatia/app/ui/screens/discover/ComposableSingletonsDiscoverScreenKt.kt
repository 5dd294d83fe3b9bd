package com.privatia.app.ui.screens.discover

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.ui.theme.ZhiaiColors

/**
 * Shared composable lambdas used by the Discover screen.
 */
object ComposableSingletonsDiscoverScreenKt {

    // Search field placeholder
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "搜索心动的 TA",
            color = ZhiaiColors.textTertiary,
            fontSize = 13.sp,
        )
    }

    // Search field leading icon
    internal val searchLeadingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Search,
            contentDescription = null,
            tint = ZhiaiColors.textTertiary,
        )
    }

    // Section header for shared topics
    internal val sharedTopicsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "共同话题",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = ZhiaiColors.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
