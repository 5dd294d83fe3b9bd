/*
 * Starts a refresh of the notification summary as a coroutine in the given scope, so the caller
 * does not wait for the repository.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainShellRefreshNotifications(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val notificationSummary: MutableState<NotificationSummary>,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, and refreshNotificationSummary writes the new summary into the
        // state later, inside the coroutine.
        scope.launch { refreshNotificationSummary(repo, notificationSummary) }
    }
}
