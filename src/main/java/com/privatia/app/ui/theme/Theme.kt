/*
 * Wraps content in a Material 3 theme whose light color scheme maps the app's palette onto
 * Material's color roles. Composables inside it read these colors through
 * MaterialTheme.colorScheme.
 */
package com.privatia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The scheme is built once at file level, so every use of the theme shares it. Roles not set here
 * keep lightColorScheme's defaults.
 */
private val PrivaTiaColorScheme = lightColorScheme(
    primary = ZhiaiColors.purple,
    onPrimary = ZhiaiColors.textInverse,
    secondary = ZhiaiColors.pink,
    onSecondary = ZhiaiColors.textInverse,
    tertiary = ZhiaiColors.gold,
    background = ZhiaiColors.bgPrimary,
    onBackground = ZhiaiColors.textPrimary,
    surface = ZhiaiColors.bgCard,
    onSurface = ZhiaiColors.textPrimary,
    surfaceVariant = ZhiaiColors.bgElevated,
    onSurfaceVariant = ZhiaiColors.textSecondary,
    error = ZhiaiColors.error,
    outline = ZhiaiColors.border,
    outlineVariant = ZhiaiColors.divider,
)

@Composable
fun PrivaTiaTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = PrivaTiaColorScheme, content = content)
}
