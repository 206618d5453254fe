/*
 * Adapts the account and security screen to a navigation destination: each invoke renders that
 * screen and hands it the controller given at construction, so it can navigate onward.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Mine.Setting.AcountAndSafe.AccountAndSafeScreen

class AccountAndSafeRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        AccountAndSafeScreen(navController)
    }
}
