/*
 * Wraps the about screen as a navigation destination: invoking it with an animation scope and back
 * stack entry draws that screen with the held controller.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Mine.Setting.About.AboutScreen

class AboutRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        AboutScreen(navController)
    }
}
