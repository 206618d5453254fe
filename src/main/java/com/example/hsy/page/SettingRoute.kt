/*
 * Presents the settings screen as a navigation destination: calling the object with an animation
 * scope and back stack entry renders that screen and gives it the stored controller.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Mine.Setting.SettingScreen

// 设置页面
class SettingRoute(
    private val navController: NavHostController  // 导航控制器
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        SettingScreen(navController)  // 设置界面
    }
}
