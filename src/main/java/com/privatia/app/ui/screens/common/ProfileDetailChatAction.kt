/*
 * Runs the chat button on a profile detail screen as a no-argument function object. Each call
 * launches a coroutine that first asks the repository for chat access. It then either sends the
 * user to a prerequisite screen or opens a direct conversation with the profile held in the shared
 * state. Every outcome is reported through the toast callback, and exceptions from either
 * repository call become toasts instead of escaping the coroutine.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProfileDetailChatAction(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val onCompleteProfile: () -> Unit,
    private val onVerifyIdentity: () -> Unit,
    private val onOpenMembership: () -> Unit,
    private val onOpenMessages: (String) -> Unit,
    private val profile: MutableState<UserCardUi>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // Access is checked before openDirect, so a blocked user never starts a
                // conversation; its rule text is also kept as the fallback toast below.
                val access = repo.chatAccess()
                // A pending requirement sends the user to the matching screen instead of opening the chat
                when (access.nextAction) {
                    "VERIFICATION" -> {
                        onToast(access.ruleText)
                        onVerifyIdentity()
                        // return@launch leaves only the coroutine body, skipping openDirect; the
                        // toast is shown before navigating.
                        return@launch
                    }
                    "PROFILE" -> {
                        onToast(access.ruleText)
                        onCompleteProfile()
                        return@launch
                    }
                    "MEMBERSHIP" -> {
                        onToast(access.ruleText)
                        onOpenMembership()
                        return@launch
                    }
                    else -> Unit
                }

                // profile.value is read when the coroutine reaches this line, not when invoke was
                // called.
                val response = repo.openDirect(profile.value.id)
                onOpenMessages(response.conversationId)
                // The permission text returned by openDirect wins; when chatPermission is null,
                // the earlier access rule text is shown instead.
                onToast(response.chatPermission?.ruleText ?: access.ruleText)
            } catch (e: Exception) {
                onToast(e.message ?: "无法发起私聊")
            }
        }
    }
}
