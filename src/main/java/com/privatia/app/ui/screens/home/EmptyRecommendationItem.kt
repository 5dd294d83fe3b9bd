/*
 * Adapts the empty-recommendation card into a lazy-list item body that opens discover when
 * clicked.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class EmptyRecommendationItem(
    private val onOpenDiscover: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The item scope goes unused.
        EmptyRecommendationCard(onClick = onOpenDiscover)
    }
}
