/*
 * Starts a refresh of the notification summary as a coroutine in the given scope. Its body is the
 * same as MainShellRefreshNotifications.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainShellRefreshNotificationsOnStateChange(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val notificationSummary: MutableState<NotificationSummary>,
) : () -> Unit {
    override fun invoke() {
        // The caller returns before the refresh ends, and refreshNotificationSummary updates the
        // summary state later, inside the coroutine.
        scope.launch { refreshNotificationSummary(repo, notificationSummary) }
    }
}
