/*
 * Renders the recommendations section header, whose action reloads the user list in the
 * background.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.IosSectionHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the shared loading flag and user list that a refresh updates, plus the scope that runs it.
 */
private class SectionHeaderItem(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val loading: MutableState<Boolean>,
    private val users: MutableState<List<UserCardUi>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Each action tap launches a separate refreshRecommendations coroutine with the same repo,
        // toast callback and states; the item scope goes unused.
        IosSectionHeader(
            title = "今日推荐  ♥",
            subtitle = "为你精选长沙本地优质单身",
            action = "换一批",
            onAction = { scope.launch { refreshRecommendations(repo, onToast, loading, users) } },
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
