/*
 * Holds Home screen composable lambdas as fields of a singleton object, so each lambda is created
 * once and the same instance can be passed to lazy-list items on every recomposition.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.ui.theme.ZhiaiColors

/**
 * Shared composable lambdas used by the Home screen.
 */
object ComposableSingletonsHomeScreenKt {

    // Loading hint shown while recommendations are being picked
    internal val recommendationsLoadingHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "正在为你挑选合适的人…",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = ZhiaiColors.textSecondary,
            fontSize = 13.sp,
        )
    }

    /**
     * Takes no arguments and forwards nothing from the item scope, so every item using it renders
     * an identical ScheduleMatchCard.
     */
    internal val scheduleMatchItem: @Composable LazyItemScope.() -> Unit = { ScheduleMatchCard() }
}
