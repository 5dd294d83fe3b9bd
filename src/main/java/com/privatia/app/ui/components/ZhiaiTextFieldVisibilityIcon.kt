package com.privatia.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.privatia.app.ui.theme.ZhiaiColors

// Trailing icon of a ZhiaiTextField; shows the "hide" eye while the text is visible
internal fun zhiaiTextFieldVisibilityIcon(visibleState: MutableState<Boolean>): @Composable () -> Unit = {
    Icon(
        imageVector = if (visibleState.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
        contentDescription = null,
        tint = ZhiaiColors.textTertiary
    )
}
