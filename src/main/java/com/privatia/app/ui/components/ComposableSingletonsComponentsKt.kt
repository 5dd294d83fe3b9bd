package com.privatia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Same lambda instance as brandLogoHeart; both draw the pink heart.
 */
internal object ComposableSingletonsComponentsKt {
    val heartContent: @Composable RowScope.() -> Unit = brandLogoHeart
}
