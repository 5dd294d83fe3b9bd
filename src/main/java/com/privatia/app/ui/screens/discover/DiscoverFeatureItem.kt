/*
 * Renders the featured user card as a lazy-list item and wires its like button to the repository.
 * Liked state is a shared MutableState set of user ids: the card reads it for isLiked, and the
 * like handler both checks and extends it. A like on an id already in the set only shows a toast;
 * otherwise a coroutine in the given scope calls likeUser, records the id, and shows a toast, also
 * opening messages on a match.
 */
package com.privatia.app.ui.screens.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lazy-list item that shows the featured user card. */
internal class DiscoverFeatureItem(
    private val featured: UserCardUi,
    private val likedUserIds: MutableState<Set<String>>,
    private val onOpenProfile: (UserCardUi) -> Unit,
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onOpenMessages: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DiscoverFeatureCard(
            user = featured,
            isLiked = likedUserIds.value.contains(featured.id),
            onOpen = { onOpenProfile(featured) },
            onLike = {
                if (likedUserIds.value.contains(featured.id)) {
                    onToast("\u5df2\u5411 " + featured.nickname + " \u53d1\u51fa\u5fc3\u52a8\u4fe1\u53f7")
                } else {
                    scope.launch {
                        try {
                            val response = repo.likeUser(featured.id)
                            // The id is added only after likeUser returns, so a thrown error
                            // leaves the set unchanged and a later tap tries again.
                            likedUserIds.value = likedUserIds.value + featured.id
                            if (response.isMatched) {
                                onToast("\u4f60\u4eec\u4e92\u76f8\u559c\u6b22\uff0c\u5df2\u7ecf\u5f00\u542f\u79c1\u804a")
                                onOpenMessages()
                            } else {
                                onToast("\u5fc3\u52a8\u4fe1\u53f7\u5df2\u53d1\u51fa")
                            }
                        } catch (error: Exception) {
                            onToast(
                                error.message
                                    ?: "\u64cd\u4f5c\u5931\u8d25"
                            )
                        }
                    }
                }
            },
        )
    }
}
