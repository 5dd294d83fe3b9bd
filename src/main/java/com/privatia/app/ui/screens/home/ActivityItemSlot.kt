/*
 * Wraps one ActivityItem as the content of a lazy-list item, ignoring the item scope and drawing
 * it with HomeActivityCard.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.privatia.app.data.model.ActivityItem

// 首页中展示单个动态卡片的 item 内容
internal class ActivityItemSlot(
    private val activity: ActivityItem
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        HomeActivityCard(activity)
    }
}
