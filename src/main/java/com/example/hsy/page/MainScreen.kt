/*
 * Composes the whole app. It first decides on the splash ad, then lays out a Scaffold whose bottom
 * bar shows the tabs only on tab routes and whose NavHost maps every route to its screen. The
 * splash config is read once in a LaunchedEffect, and nothing else is composed until it lands or
 * while the ad runs, so the NavController does not exist yet. A second effect runs after the
 * NavHost, keyed on MainActivity's deepLinkTrigger. It takes a pending route and navigates to it,
 * so each new trigger value opens the next deep link.
 */
package com.example.hsy.page

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.example.hsy.page.Splash.SplashAdScreen
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.AdManager
import com.example.hsy.util.SplashAdConfig

/** The login screen's route; the session-expiry path sends the user there too. */
const val LOGIN_ROUTE = "login"

/**
 * The app's shell: the splash ad while AdManager has it enabled, then the three tabs over the
 * NavHost that holds every page. Pending deep links are opened once the NavHost is up.
 */
@Composable
fun MainScreen() {
    HsyTheme {
        val context = LocalContext.current
        var splash by remember { mutableStateOf<SplashAdConfig?>(null) }
        var splashDone by remember { mutableStateOf(false) }
        // Keyed on Unit, this runs once each time MainScreen enters composition. An enabled config
        // counts one show before the ad is drawn; a disabled one goes straight to the tabs.
        LaunchedEffect(Unit) {
            val config = AdManager.getSplashAdConfig(context)
            if (config.enabled) {
                splash = config
                AdManager.incrementShowCount(context)
            } else {
                splashDone = true
            }
        }
        // Copied to a local val so the null check below can smart-cast; a delegated var cannot be
        // smart-cast.
        val config = splash
        // There are three states: config not read yet (nothing drawn), ad enabled (SplashAdScreen
        // until onAdFinished), and done. Returning from HsyTheme's lambda leaves the rest
        // uncomposed.
        if (!splashDone) {
            if (config != null) {
                SplashAdScreen(
                    onAdFinished = { splashDone = true },
                    imageUrl = config.adUrl,
                    countdownSeconds = config.skipButtonDelay
                )
            }
            return@HsyTheme
        }

        val navController = rememberNavController()
        // Reading the back stack as state recomposes the Scaffold on every navigation, so the
        // bottom bar's presence and its selected tab follow the route.
        val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
        Scaffold(
            bottomBar = {
                if (Destination.entries.any { it.route == currentRoute }) {
                    // The bar is shown only when the current route is one of the Destination tabs;
                    // every other route draws without it.
                    NavigationBar {
                        Destination.entries.forEach { destination ->
                            val selected = destination.route == currentRoute
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    navController.navigate(destination.route) {
                                        // Switching tabs pops back to the start tab while saving
                                        // state, then restores the target tab's saved stack, so
                                        // each tab keeps its own history. launchSingleTop stops a
                                        // re-tap of the current tab from stacking a copy.
                                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = { TabIcon(destination.lottieResId, selected) },
                                label = { Text(destination.label) }
                            )
                        }
                    }
                }
            }
        ) { inner ->
            NavHost(navController = navController, startDestination = Destination.HOME.route) {
                Destination.entries.forEach { destination ->
                    composable(destination.route) {
                        // Each destination factory returns a content lambda, which is invoked here
                        // with the animated scope and the back-stack entry. Only the tab routes
                        // get the Scaffold's inner padding.
                        DestinationScreen(destination, Modifier.padding(inner), navController)(this, it)
                    }
                }
                composable("setting") { SettingRoute(navController)(this, it) }
                composable("about") { AboutRoute(navController)(this, it) }
                composable("EditScreen") { EditRoute(navController)(this, it) }
                composable("AccountAndSafeScreen") { AccountAndSafeRoute(navController)(this, it) }
                composable("ChangePhoneScreen") { ChangePhoneRoute(navController)(this, it) }
                composable("ChangePasswordScreen") { ChangePasswordDestination(navController)(this, it) }
                composable("detail/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { DetailDestination(navController)(this, it) }
                composable("album/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { AlbumDestination(navController)(this, it) }
                composable("news_topic_detail/{plateId}", arguments = listOf(navArgument("plateId") { type = NavType.IntType })) { NewsTopicDetailDestination(navController)(this, it) }
                composable("webview?url={url}&title={title}") { WebViewDestination(navController)(this, it) }
                composable("search") { SearchRoute(navController)(this, it) }
                // Only id is given a default (0); the string arguments are nullable, so
                // buildVideoPlayRoute can leave replayUrl out and the route still matches.
                composable("video_play?id={id}&videoId={videoId}&imageUrl={imageUrl}&title={title}&replayUrl={replayUrl}",
                    arguments = listOf(intArg("id")) + stringArgs("videoId", "imageUrl", "title", "replayUrl")) { VideoPlayRoute(navController)(this, it) }
                composable("live_detail?liveRoomId={liveRoomId}", arguments = listOf(intArg("liveRoomId"))) { LiveDetailDestination(navController)(this, it) }
                composable("live_play?liveRoomId={liveRoomId}&imageUrl={imageUrl}&title={title}&shareTitle={shareTitle}&shareDescription={shareDescription}&shareCoverUrl={shareCoverUrl}",
                    arguments = listOf(intArg("liveRoomId")) + stringArgs("imageUrl", "title", "shareTitle", "shareDescription", "shareCoverUrl")) { LivePlayRoute(navController)(this, it) }
                composable(LOGIN_ROUTE) { LogInDestination(navController)(this, it) }
                composable("bind_phone") { BindPhoneDestination(navController)(this, it) }
                composable("forget_password") { ForgetPasswordRoute(navController)(this, it) }
            }
        }

        // The hosting MainActivity's deepLinkTrigger keys the effect below. Outside a MainActivity
        // the key stays 0, so the effect runs only once.
        val trigger = (context.findActivity() as? MainActivity)?.deepLinkTrigger ?: 0
        LaunchedEffect(trigger) {
            // A null route leaves navigation as it is; otherwise the route is pushed on top of
            // whatever screen is current.
            DeepLinkManager.consumeRoute()?.let {
                // A login pops back to 我的 when it succeeds, so 我的 lies under the login route.
                if (it == LOGIN_ROUTE) navController.navigate(Destination.MINE.route)
                navController.navigate(it)
            }
        }
    }
}

@Composable
private fun TabIcon(lottieResId: Int?, selected: Boolean) {
    // A destination without a Lottie resource gets no icon, only its label.
    if (lottieResId == null) return
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(lottieResId))
    // The animation is never played: progress is pinned to the last frame when the tab is selected
    // and to the first frame otherwise.
    LottieAnimation(
        composition = composition,
        progress = { if (selected) 1f else 0f },
        modifier = Modifier.size(28.dp)
    )
}

/** An Int route argument, 0 when the route leaves it out. */
private fun intArg(name: String) = navArgument(name) { type = NavType.IntType; defaultValue = 0 }

/** Optional String route arguments, null when the route leaves them out. */
private fun stringArgs(vararg names: String) = names.map { navArgument(it) { type = NavType.StringType; nullable = true } }

/** The video_play route, each value URL-encoded. */
fun buildVideoPlayRoute(id: Int, videoId: String, imageUrl: String?, title: String?): String =
    "video_play?id=$id&videoId=${Uri.encode(videoId)}&imageUrl=${Uri.encode(imageUrl ?: "")}" +
        "&title=${Uri.encode(title ?: "")}"

/**
 * Walks the chain of ContextWrapper bases until it reaches an Activity, because LocalContext may
 * be a wrapper. Returns null if the chain ends without one.
 */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
