package com.privatia.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope

// 取前 10 个用户填充 LazyRow
internal class LazyRowContent(
    private val users: MutableState<List<UserCardUi>>,
    private val likedUserIds: MutableState<Set<String>>,
    private val onOpenProfile: (UserCardUi) -> Unit,
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onOpenMessages: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(row: LazyListScope) {
        // take(10) caps the row at ten cards. An empty or shorter list just shows fewer cards.
        val display = users.value.take(10)
        // Key, content type and content all index the same capped list, so their indices match. No
        // key is set when UserIdSelector is null.
        row.items(
            display.size,
            key = if (UserIdSelector != null) LazyItemsKeyLookup(UserIdSelector, display) else null,
            contentType = ItemContentTypeByIndex(LazyItemsNullKey, display),
            itemContent = LazyItemContent(
                display, likedUserIds, onOpenProfile, onToast, scope, repo, onOpenMessages
            )
        )
    }
}
