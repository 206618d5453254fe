/*
 * Turns the phone change screen into a navigation destination object whose invoke, called with a
 * scope and back stack entry, renders that screen with the stored controller.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone.ChangePhoneScreen

// 更换手机页面
class ChangePhoneRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        ChangePhoneScreen(navController)
    }
}
