/*
 * Toggles a like on the displayed profile. Each call launches a coroutine that removes or sends a
 * like depending on the shared liked state, then flips that state and reports the result through a
 * toast.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProfileDetailLikeAction(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val liked: MutableState<Boolean>,
    private val profile: MutableState<UserCardUi>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // The liked flag changes only after the repository call returns, so a thrown error
                // leaves it unchanged.
                if (liked.value) {
                    repo.removeLike(profile.value.id)
                    liked.value = false
                    onToast("已取消喜欢")
                } else {
                    val response = repo.likeUser(profile.value.id)
                    liked.value = true
                    // isMatched selects the mutual-like message instead of the plain sent message.
                    if (response.isMatched) {
                        onToast("你们互相喜欢，已经开启私聊")
                    } else {
                        onToast("喜欢已发送")
                    }
                }
            } catch (e: Exception) {
                // A null exception message falls back to a fixed failure text.
                onToast(e.message ?: "操作失败")
            }
        }
    }
}
