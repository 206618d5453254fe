/*
 * Exposes the change-password screen as a composable navigation destination by implementing the
 * two-argument composable function type, ignoring both the animation scope and the entry and
 * forwarding only the NavHostController.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone.ChangePasswordScreen

class ChangePasswordDestination(private val navController: NavHostController):@Composable (AnimatedVisibilityScope, NavBackStackEntry) ->Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        ChangePasswordScreen(navController = navController)
    }
}
