/*
 * Adapts the login screen to the composable destination signature used by the navigation graph,
 * passing the NavHostController as its controller and ignoring the animation scope and entry.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hsy.page.Login.LogInScreen

class LogInDestination(private val navController: NavHostController):@Composable (AnimatedVisibilityScope, NavBackStackEntry) ->Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        LogInScreen(controller = navController)
    }
}
