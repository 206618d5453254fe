/*
 * Hosts the Compose UI and turns incoming hsyapp links into route strings. Both onCreate and
 * onNewIntent pass their intent to handleDeepLink, which stores a route in DeepLinkManager, and
 * onNewIntent also bumps deepLinkTrigger so Compose readers notice links that arrive while
 * running.
 */
package com.example.hsy.page

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.hsy.network.NetworkService

class MainActivity : ComponentActivity() {
    /**
     * Compose state counter: each onNewIntent increment changes its value, so composables reading
     * it recompose even when the new route equals the old one.
     */
    var deepLinkTrigger by mutableStateOf(0)
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MainActivity", "=== onCreate ===")
        Log.d("MainActivity", "Intent: ${getIntent()}")
        Log.d("MainActivity", "Intent data: ${getIntent()?.data}")
        Log.d("MainActivity", "Intent action: ${getIntent()?.action}")
        Log.d("MainActivity", "Intent type: ${getIntent()?.type}")
        Log.d("MainActivity", "Intent categories: ${getIntent()?.categories}")

        enableEdgeToEdge()

        setContent {
            MainScreen()
        }

        // NetworkService.init runs on a plain background thread and may still be running when the
        // first deep link is handled.
        Thread {
            NetworkService.init(this)
        }.start()

        handleDeepLink(getIntent())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("MainActivity", "=== onNewIntent 被调用 ===")
        Log.d("MainActivity", "Intent data: ${intent.data}")

        // After setIntent, getIntent returns this newer intent instead of the launch one.
        setIntent(intent)
        handleDeepLink(intent)
        deepLinkTrigger++
    }

    private fun handleDeepLink(intent: Intent?) {
        Log.d("MainActivity", "=== handleDeepLink 开始 ===")
        intent?.data?.let { uri ->
            Log.d("MainActivity", "收到URL Scheme: $uri")
            when {
                uri.scheme == "hsyapp" && uri.host == "detail" -> {
                    val id = uri.getQueryParameter("id")
                    if (id != null) {
                        val route = "detail/$id"
                        DeepLinkManager.setRoute(route)
                        Log.d("MainActivity", "✅ 设置路由: $route")
                    }
                }
                uri.scheme == "hsyapp" && uri.host == "video_play" -> {
                    // A missing or non-numeric id becomes 0, e.g. id=abc gives 0; a missing or
                    // blank videoId sets no route.
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: 0
                    val videoId = uri.getQueryParameter("videoId")
                    val imageUrl = uri.getQueryParameter("imageUrl")
                    val title = uri.getQueryParameter("title")
                    if (videoId != null && videoId.isNotBlank()) {
                        val route = buildVideoPlayRoute(id, videoId, imageUrl, title)
                        DeepLinkManager.setRoute(route)
                        Log.d("MainActivity", "✅ 设置路由: $route")
                    }
                }
            }
            // Clearing data stops this intent's link from being handled a second time.
            intent.data = null
        } ?: Log.d("MainActivity", "⚠️ Intent data 为 null")
    }
}
