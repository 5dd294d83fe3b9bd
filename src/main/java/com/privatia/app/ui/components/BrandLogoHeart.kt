package com.privatia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.privatia.app.ui.theme.ZhiaiColors

// The bold pink heart after the brand name in BrandLogo
internal val brandLogoHeart: @Composable RowScope.() -> Unit = {
    Text(
        text = "\u2661",
        color = ZhiaiColors.pink,
        fontSize = 21.sp,
        fontWeight = FontWeight.Bold
    )
}
