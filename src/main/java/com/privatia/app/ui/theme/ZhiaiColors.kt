/*
 * Defines one fixed palette of Compose colors and gradient brushes as properties of a singleton,
 * so UI code reads shared values for backgrounds, text, borders and status. Three brushes reuse
 * purple and pink, so changing either changes them too.
 */
package com.privatia.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object ZhiaiColors {
    val purple = Color(0xFF8B5CF6)
    val purpleDark = Color(0xFF5B21B6)
    val pink = Color(0xFFEC5D91)
    val rose = Color(0xFFF8A1B6)
    val gold = Color(0xFFF3B66B)
    val green = Color(0xFF34C083)

    val bgPrimary = Color(0xFFFFFAF9)
    val bgSecondary = Color.White
    val bgCard = Color.White
    val bgElevated = Color(0xFFFFF1EE)

    val lavender = Color(0xFFF2EAFF)
    val softPink = Color(0xFFFFE9F1)
    val softGold = Color(0xFFFFF3E4)

    val textPrimary = Color(0xFF201527)
    val textSecondary = Color(0xFF8B8093)
    val textTertiary = Color(0xFFB8B0C0)
    val textInverse = Color.White
    val textPlaceholder = Color(0xFFC9C1CF)

    val warning = Color(0xFFF97316)
    val error = Color(0xFFEF4444)

    val border = Color(0xFFEDE8EC)
    val divider = Color(0xFFF5F0F2)

    /**
     * Object properties initialize in declaration order, so these brushes must stay below the
     * colors they reference.
     */
    val primaryGradient = Brush.horizontalGradient(listOf(purple, pink))
    /**
     * Reverses primaryGradient, running pink on the left to purple on the right.
     */
    val logoGradient = Brush.horizontalGradient(listOf(pink, purple))
    /**
     * With default offsets, linearGradient runs from the top-left to the bottom-right of the drawn
     * area.
     */
    val primaryDiagonal = Brush.linearGradient(listOf(purple, pink))
    val pageBackground = Brush.verticalGradient(listOf(bgPrimary, Color.White))
    val goldGradient = Brush.linearGradient(listOf(gold, Color(0xFFE8A040)))
    val softPurpleGradient = Brush.linearGradient(listOf(Color(0xFFA78BFA), Color(0xFFF08DB5)))
}
