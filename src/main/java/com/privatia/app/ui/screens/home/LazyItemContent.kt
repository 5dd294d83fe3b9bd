/*
 * Draws one user card in a horizontal lazy row, finding the user by index in the items list. Each
 * call reads the liked state from likedUserIds and builds new open and like handlers from the
 * stored callbacks, scope and repository. The index must fall within items, so the row's item
 * count must come from this same list.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope

// 横向列表中每个用户卡片的内容
class LazyItemContent(
    private val items: List<UserCardUi>,
    private val likedUserIds: MutableState<Set<String>>,
    private val onOpenProfile: (UserCardUi) -> Unit,
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onOpenMessages: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val ui = items[index]
        // Liked state is read from likedUserIds on every recomposition, and both handlers
        // are rebuilt for this card's user.
        HomeProfileCard(
            ui,
            isLiked = likedUserIds.value.contains(ui.id),
            onOpen = OpenProfileAction(onOpenProfile, ui),
            onLike = LikeUserAction(ui, onToast, scope, likedUserIds, repo, onOpenMessages)
        )
    }
}
