/*
 * Serves the login area's forgotten password screen as a navigation destination: invoking it with
 * a scope and back stack entry renders that screen using the held controller.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Login.ForgetPasswordScreen

// 忘记密码页面
class ForgetPasswordRoute(
    private val navController: NavHostController  // 导航控制器
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        ForgetPasswordScreen(navController)  // 忘记密码界面
    }
}
