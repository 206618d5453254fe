/*
 * Renders the news-topic screen for the entry's "plateId", with back popping the stack and item
 * selection navigating to the "detail/{id}" route.
 */
package com.example.hsy.page

import android.util.Log
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hsy.page.Home.Detail.NewsTopicDetailScreen

class NewsTopicDetailDestination(private val  navController: NavHostController):@Composable (AnimatedVisibilityScope, NavBackStackEntry) ->Unit{
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // Null without an arguments Bundle, 0 when the key is absent.
        val plateId = entry.arguments?.getInt("plateId")
        Log.d("MainActivity","plateId: $plateId")
        // Arguments are positional, so their order must match the screen's parameters: plate id,
        // back callback, detail callback, controller.
        NewsTopicDetailScreen(
            plateId,
            { navController.popBackStack() },
            { detailId ->
                navController.navigate("detail/$detailId")
            },
            navController
        )
    }
}
