/*
 * Supplies the phone-binding screen as a composable navigation destination; it reads nothing from
 * the back-stack entry or animation scope and only hands the shared NavHostController to the
 * screen.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hsy.page.Login.BindPhoneScreen

class BindPhoneDestination(private val navController: NavHostController):@Composable (AnimatedVisibilityScope, NavBackStackEntry) ->Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        BindPhoneScreen(navController = navController)
    }
}
