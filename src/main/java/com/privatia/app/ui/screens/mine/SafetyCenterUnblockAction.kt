/*
 * Acts as a click handler for unblocking one member: the class is itself a no-argument function,
 * so an instance can go wherever a () -> Unit is expected. Invoking it launches a coroutine in the
 * given scope that calls the repository, updates the shared list and overview states, and reports
 * the outcome through onToast.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.repository.AppRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SafetyCenterUnblockAction(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val blocked: BlockedUserItem,
    private val onToast: (String) -> Unit,
    private val blockedState: MutableState<List<BlockedUserItem>>,
    private val overviewState: MutableState<SecurityOverview?>,
) : () -> Unit {
    /**
     * Unblocks the member, drops the entry from the list and reloads the overview's counts.
     */
    override fun invoke() {
        scope.launch {
            try {
                repo.unblockUser(blocked.blocked.id)
                // Filters by member id, so every entry for that member is dropped. This runs only
                // after unblockUser returns, so a refused call leaves the list unchanged.
                blockedState.value = blockedState.value.filterNot { it.blocked.id == blocked.blocked.id }
                overviewState.value = repo.securityOverview()
                onToast("已解除阻止")
            } catch (e: Exception) {
                // A failure in the overview reload also ends up here, after the entry has already
                // left the list.
                onToast(e.message ?: "操作失败")
            }
        }
    }
}
