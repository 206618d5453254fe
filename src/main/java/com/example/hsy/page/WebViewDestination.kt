/*
 * Shows a web page screen whose URL and title come from the entry's string arguments, with back
 * popping the navigation stack.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hsy.page.Home.Detail.WebViewScreen

class WebViewDestination(private val  navController: NavHostController):@Composable (AnimatedVisibilityScope, NavBackStackEntry) ->Unit{
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // Both values fall back to an empty string when the Bundle or key is missing, so the
        // screen always receives non-null text.
        val url = entry.arguments?.getString("url") ?: ""
        val title = entry.arguments?.getString("title") ?: ""
        WebViewScreen(
            url = url,
            title = title,
            onBack = { navController.popBackStack() }
        )
    }
}
