/*
 * Function object that, when invoked, passes the held initial-conversation state and null to
 * setInitialConversationId.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ClearInitialConversationAction(
    private val initialConversationId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setInitialConversationId(initialConversationId, null)
    }
}
