/*
 * Shows a web address full screen under a top bar with the title and a back button, using a
 * WebView wrapped in AndroidView. The WebView is built once in factory and there is no update
 * block, so the url loads only on the first composition and a later url passed in is not loaded.
 */
package com.example.hsy.page.Home.Detail

import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.example.hsy.util.ComposeUtils

/** 网页页：标题、返回与加载 url 的 WebView */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebViewScreen(url: String, title: String, onBack: () -> Unit) {
    ComposeUtils.LightStatusBarColor()
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title) },
                navigationIcon = { NewsTopicBackButton(onBack) }
            )
        }
    ) { innerPadding ->
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // JavaScript and DOM storage are turned on so that pages which render through
                    // scripts and local storage can display.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webChromeClient = DetailWebChromeClient()
                    webViewClient = DetailWebViewClient()
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize().padding(innerPadding)
        )
    }
}
