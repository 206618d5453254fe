/*
 * Renders the detail screen for a back-stack entry, with back presses popping the navigation
 * stack.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hsy.page.Home.Detail.DetailScreen

class DetailDestination(private val navController: NavHostController):@Composable (AnimatedVisibilityScope, NavBackStackEntry) ->Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // The id stays nullable: it is null when the entry has no arguments Bundle and 0 when the
        // Bundle lacks an "id" key.
        val id = entry.arguments?.getInt("id")
        DetailScreen(
            id = id,
            onBackPress = { navController.popBackStack() },
        )
    }
}
