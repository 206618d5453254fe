/*
 * Renders the live-room screen for a back-stack entry, passing the integer "liveRoomId" argument
 * and the NavHostController.
 */
package com.example.hsy.page

import android.util.Log
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hsy.page.Video.live.LiveDetailScreen

class LiveDetailDestination(private val  navController: NavHostController):@Composable (AnimatedVisibilityScope, NavBackStackEntry) ->Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // Null only when the entry carries no arguments Bundle; an absent key yields 0.
        val liveRoomId = entry.arguments?.getInt("liveRoomId")
        // Runs on every composition of this destination, so the id is logged under the
        // "MainActivity" tag each time.
        Log.d("MainActivity","LiveDetail: liveRoomId: $liveRoomId")
        LiveDetailScreen(navController = navController, liveRoomId = liveRoomId)
    }
}
