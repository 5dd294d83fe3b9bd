/*
 * Fills a lazy-list item with the membership entry, ignoring the item scope and passing the open
 * callback through unchanged.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// 首页中会员入口的 item 内容
internal class MembershipSlot(
    private val onOpenMembership: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) = ManualMembershipEntry(onOpenMembership)
}
