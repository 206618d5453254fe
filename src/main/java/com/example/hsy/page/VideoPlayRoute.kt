/*
 * Pulls a video's numeric id, string id, image url, title and replay url from the back stack
 * entry's arguments, logs all of them, and hands them to the video play screen.
 */
package com.example.hsy.page

import android.util.Log

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Video.VideoPlayScreen

class VideoPlayRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // 从 arguments 里获取参数
        val id = entry.arguments?.getInt("id")
        val videoId = entry.arguments?.getString("videoId")
        val imageUrl = entry.arguments?.getString("imageUrl")
        val title = entry.arguments?.getString("title")
        val replayUrl = entry.arguments?.getString("replayUrl")

        // 打印调试的值
        Log.d(
            "MainActivity",
            "videoId: $videoId, imageUrl: $imageUrl, title: $title, id: $id, replayUrl: $replayUrl"
        )

        VideoPlayScreen(navController, videoId, imageUrl, title, id, replayUrl)
    }
}
