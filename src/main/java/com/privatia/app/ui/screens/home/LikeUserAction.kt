/*
 * Handles a like tap on a user card: it skips repeats locally, otherwise calls the repository in
 * the given scope and reports the outcome by toast.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

internal class LikeUserAction(
    private val user: UserCardUi,
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val likedUserIds: MutableState<Set<String>>,
    private val repo: AppRepository,
    private val onOpenMessages: () -> Unit
) : () -> Unit {
    /** 点击喜欢：调用匹配接口，双向喜欢后即可聊天；重复喜欢不再走网络。 */
    override fun invoke() {
        // An id that is already liked returns early with a toast and no network call.
        if (likedUserIds.value.contains(user.id)) {
            onToast("已喜欢 ${user.nickname}")
            return
        }
        scope.launch {
            try {
                val response = repo.likeUser(user.id)
                // The id is recorded only after the call succeeds, so a failed like can be
                // retried; assigning a new set lets state observers see the change.
                likedUserIds.value = likedUserIds.value + user.id
                if (response.isMatched) {
                    onToast("你们互相喜欢，已经开启私聊")
                    // A mutual match goes straight to messages.
                    onOpenMessages()
                } else {
                    onToast("喜欢已发送，对方也喜欢你后即可私聊")
                }
            } catch (e: CancellationException) {
                // The screen left while the like was in flight, which is no failure.
                throw e
            } catch (e: Exception) {
                // Uses a generic text when the exception has no message.
                onToast(e.message ?: "操作失败")
            }
        }
    }
}
