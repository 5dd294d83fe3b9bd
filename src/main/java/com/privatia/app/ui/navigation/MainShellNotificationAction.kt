/*
 * Passes an action string to handleNotificationAction with the toast callback, coroutine scope,
 * overlay state, tab state and repository it holds. The class only bundles these values so the
 * call can be handed around as a (String) -> Unit.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope

internal class MainShellNotificationAction(
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val overlay: MutableState<Overlay>,
    private val tab: MutableState<MainTab>,
    private val repo: AppRepository,
) : (String) -> Unit {
    override fun invoke(action: String) {
        handleNotificationAction(onToast, scope, overlay, tab, repo, action)
    }
}
