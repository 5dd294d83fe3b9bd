package com.privatia.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.privatia.app.ui.components.ZhiaiPageHeader

/**
 * Header row for the home list. Its search action opens discover, and notificationCount is passed
 * through unchanged.
 */
private class HomeScreenHeaderItem(
    private val notificationCount: Int,
    private val onOpenDiscover: () -> Unit,
    private val onOpenNotifications: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(itemScope: LazyItemScope) {
        ZhiaiPageHeader(
            notificationCount = notificationCount,
            onSearch = onOpenDiscover,
            onNotifications = onOpenNotifications
        )
    }
}
