/*
 * Implements a card's like callback as a plain function object that reads and extends a shared
 * MutableState set of liked user ids. An id already in the set only triggers a toast; otherwise a
 * coroutine in the given scope sends the like and reports the outcome through the callbacks.
 */
package com.privatia.app.ui.screens.discover

import androidx.compose.runtime.MutableState

import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Like callback for a user card; sends the like in a coroutine. */
internal class DiscoverLikeAction(
    private val featured: UserCardUi,
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val likedUserIds: MutableState<Set<String>>,
    private val repo: AppRepository,
    private val onOpenMessages: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (likedUserIds.value.contains(featured.id)) {
            onToast("\u5df2\u5411 " + featured.nickname + " \u53d1\u51fa\u5fc3\u52a8\u4fe1\u53f7")
            return
        }
        scope.launch {
            try {
                val response = repo.likeUser(featured.id)
                likedUserIds.value = likedUserIds.value + featured.id
                // On a match, messages open before the toast is shown, and the id is already
                // stored by then.
                if (response.isMatched) onOpenMessages()
                onToast(if (response.isMatched) "\u5df2\u5339\u914d\uff0c\u53bb\u548c TA \u804a\u804a\u5427" else "\u5fc3\u52a8\u4fe1\u53f7\u5df2\u53d1\u51fa")
            } catch (error: Exception) {
                onToast(error.message ?: "\u53d1\u9001\u5931\u8d25")
            }
        }
    }
}
