/*
 * Picks which top-level page to draw for one navigation destination: the enum value fixed at
 * construction selects home, video or mine, and each invoke renders that page.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Home.HomeScreen
import com.example.hsy.page.Mine.MineScreen
import com.example.hsy.page.Video.VideoScreen

// 导航目标屏幕
class DestinationScreen(
    private val destination: Destination,  // 目标页面（HOME/VIDEO/MINE）
    private val modifier: Modifier,       // 修饰符
    private val navController: NavHostController  // 导航控制器
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // The video page gets only the controller, while home and mine also receive the stored
        // modifier, in opposite argument order.
        when (destination) {
            Destination.HOME -> HomeScreen(modifier, navController)  // 首页
            Destination.VIDEO -> VideoScreen(navController)          // 视频页
            Destination.MINE -> MineScreen(navController, modifier)  // 我的页
        }
    }
}
