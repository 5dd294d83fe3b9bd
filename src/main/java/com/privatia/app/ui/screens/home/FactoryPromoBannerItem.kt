/*
 * Adapts the factory promo banner into a lazy-list item body; tapping it opens discover.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class FactoryPromoBannerItem(
    private val onOpenDiscover: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The item scope goes unused.
        FactoryPromoBanner(onClick = onOpenDiscover)
    }
}
