package com.privatia.app.ui.screens.home

import androidx.compose.runtime.MutableState

// 取前 10 个用户填充 LazyRow
internal class LazyRowContent(
    private val users: MutableState<List<com.privatia.app.data.model.UserCardUi>>,
    private val likedUserIds: MutableState<Set<String>>,
    private val onOpenProfile: (com.privatia.app.data.model.UserCardUi) -> Unit,
    private val onToast: (String) -> Unit,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val repo: com.privatia.app.data.repository.AppRepository,
    private val onOpenMessages: () -> Unit
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(row: androidx.compose.foundation.lazy.LazyListScope) {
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
