/*
 * Defines five tabs, each pairing a Chinese display title with a filled Material icon; `entries`
 * and ordinals follow declaration order.
 */
package com.privatia.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

enum class MainTab(val title: String, val icon: ImageVector) {
    Home("首页", Icons.Filled.Home),
    Discover("发现", Icons.Filled.Explore),
    /**
     * Messages uses the auto-mirrored icon, so it flips in right-to-left layouts.
     */
    Messages("消息", Icons.AutoMirrored.Filled.Message),
    Activity("活动", Icons.Filled.CalendarMonth),
    Mine("我的", Icons.Filled.Person)
}
