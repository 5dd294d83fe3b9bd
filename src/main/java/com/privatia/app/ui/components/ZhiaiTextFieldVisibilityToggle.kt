package com.privatia.app.ui.components

import androidx.compose.runtime.MutableState

// Flips whether the text of a ZhiaiTextField is shown in plain text
internal fun zhiaiTextFieldVisibilityToggle(visibleState: MutableState<Boolean>): () -> Unit = {
    visibleState.value = !visibleState.value
}
