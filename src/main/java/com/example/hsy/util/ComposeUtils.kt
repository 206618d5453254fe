/*
 * Sets the colour of the status-bar icons from Compose. Both public composables call one private
 * composable. After each composition it finds the hosting Activity's window and sets the
 * light-status-bar flag on it.
 */
package com.example.hsy.util

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

object ComposeUtils {
    /** Light status-bar icons, for pages with a dark or coloured top. */
    @Composable
    fun DarkStatusBarColor() = StatusBarIcons(lightBackground = false)

    /** Dark status-bar icons, for pages with a light top. */
    @Composable
    fun LightStatusBarColor() = StatusBarIcons(lightBackground = true)

    @Composable
    private fun StatusBarIcons(lightBackground: Boolean) {
        val view = LocalView.current
        SideEffect {
            // If the view's context is not an Activity itself, for example a wrapped context, the
            // flag is left unchanged.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = lightBackground
        }
    }
}
