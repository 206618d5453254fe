/*
 * Reads a live room's id, image url, title and share details from the back stack entry's
 * arguments, logs some of them, and opens the live play screen with the controller and all six
 * values.
 */
package com.example.hsy.page

import android.util.Log

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Video.live.LivePlayScreen

class LivePlayRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // 从 arguments 里获取参数
        val liveRoomId = entry.arguments?.getInt("liveRoomId") // 默认0，如果没有传递参数
        val imageUrl = entry.arguments?.getString("imageUrl")
        val title = entry.arguments?.getString("title")
        val shareTitle = entry.arguments?.getString("shareTitle")
        val shareCoverUrl = entry.arguments?.getString("shareCoverUrl")
        val shareDescription = entry.arguments?.getString("shareDescription")
        // 打印调试的值
        Log.d("MainActivity", "LivePlay: liveRoomId: $liveRoomId, imageUrl: $imageUrl, title: $title,sharetitle: $shareTitle ")
        // 调用播放页面
        LivePlayScreen(navController, liveRoomId, imageUrl, title,shareTitle,shareCoverUrl,shareDescription)
    }
}
