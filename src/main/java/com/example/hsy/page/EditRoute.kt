/*
 * Exposes the settings edit screen as a navigation destination; each invoke renders it, passing
 * the stored controller through its named controller parameter.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Mine.Setting.Edit.EditScreen

class EditRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        EditScreen(controller = navController)
    }
}
