/*
 * Places a horizontally scrolling row of user cards inside a single item of an outer lazy list.
 * The users state, liked ids, callbacks, scope and repository all pass unchanged into
 * LazyRowContent. LazyRowContent builds the row's items from at most the first 10 users each time
 * it runs.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope

// 首页中横向展示用户卡片的 item 内容
internal class RowSection(
    private val users: MutableState<List<UserCardUi>>,
    private val likedUserIds: MutableState<Set<String>>,
    private val onOpenProfile: (UserCardUi) -> Unit,
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onOpenMessages: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The row has 16dp of padding at each horizontal end and a fixed 12dp gap between cards.
        // Each recomposition creates a new LazyRowContent, which reads users and likedUserIds only
        // when the row invokes it.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = LazyRowContent(users, likedUserIds, onOpenProfile, onToast, scope, repo, onOpenMessages)
        )
    }
}
