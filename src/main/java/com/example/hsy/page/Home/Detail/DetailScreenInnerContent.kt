/*
 * Renders an article detail page in Compose, showing either a remote page in a WebView or a native
 * title and meta row above an HTML body shown in a second WebView. DetailContent wraps its six
 * nullable arguments in new MutableState holders and immediately invokes a
 * DetailScreenInnerContent built from them. Its invoke lays out a white full-size Column and picks
 * a branch from whether the content URL is non-blank. The URL branch builds its WebView in the
 * AndroidView factory and reloads it only when the URL changes. The HTML branch keeps a remembered
 * WebView and reloads a wrapped HTML document on every update pass. Both branches destroy their
 * WebView when they leave composition.
 */
package com.example.hsy.page.Home.Detail

import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.hsy.util.ColorUtils

/**
 * Holds one state holder per piece of detail data; invoke only reads these holders, so they act as
 * a snapshot of the values passed to DetailContent.
 */
private class DetailScreenInnerContent(
    private val contentUrlState: MutableState<String?>,
    private val infoTitleState: MutableState<String?>,
    private val infoCreateTimeTextState: MutableState<String?>,
    private val isOriginalState: MutableState<Boolean?>,
    private val contentHtmlState: MutableState<String?>,
    private val originalUrlState: MutableState<String?>
) {
    /**
     * Declared as an invoke operator so an instance can be called like a composable function, as
     * DetailContent does with its padding.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues): Unit {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White)
        ) {
            // These logs run each time the Column's content recomposes, not once per screen.
            Log.d("DetailScreen", "=== UI 分支判断 ===")
            Log.d("DetailScreen", "contentUrl: ${contentUrlState.value}")
            Log.d("DetailScreen", "isNullOrBlank: ${contentUrlState.value.isNullOrBlank()}")

            // 有 URL 时直接用 WebView 加载；否则走 HTML 渲染
            if (!contentUrlState.value.isNullOrBlank()) {
                Log.d("DetailScreen", "✅ 走 URL 加载分支")

                // The factory runs once when this branch enters composition, and update runs after
                // it and on later recompositions; comparing view.url with the state stops the same
                // URL from being reloaded on every pass.
                AndroidView(
                    factory = { ctx ->
                        Log.d("DetailScreen", "AndroidView factory 创建 WebView")
                        WebView(ctx).apply {
                            // JavaScript and DOM storage are enabled so remote pages that need
                            // scripts or localStorage can run, while media still waits for a user
                            // gesture before playing.
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            settings.mediaPlaybackRequiresUserGesture = true
                            settings.loadsImagesAutomatically = true
                            setHorizontalScrollBarEnabled(false)
                            setVerticalScrollBarEnabled(false)
                            // 完全禁用地理位置请求
                            settings.setGeolocationEnabled(false)
                            // 禁用新窗口打开
                            settings.javaScriptCanOpenWindowsAutomatically = false
                            settings.setSupportMultipleWindows(false)
                            // This branch uses DetailWebViewClient, while the HTML branch uses a
                            // plain WebViewClient.
                            webChromeClient = DetailWebChromeClient()
                            webViewClient = DetailWebViewClient()
                            // The null check satisfies the nullable type; the enclosing if has
                            // already required a non-blank URL.
                            contentUrlState.value?.let { loadUrl(it) }
                            Log.d("DetailScreen", "WebView 加载 URL: ${contentUrlState.value}")
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { view ->
                        contentUrlState.value?.let { url ->
                            if (view.url != url) view.loadUrl(url)
                        }
                    },
                    // Destroyed when this branch leaves composition, as the HTML branch's is.
                    onRelease = { it.destroy() }
                )

                DisposableEffect(Unit) {
                    onDispose {
                    }
                }
            } else {
                /*============ 正文区 ============*/
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp)
                ) {
                    /*============ 标题 ============*/
                    infoTitleState.value
                        ?.let {
                            // When the title is null no Text is emitted; an empty title still
                            // emits an empty Text with its padding.
                            Text(
                                text = it,
                                modifier = Modifier.padding(top = 10.dp, bottom = 6.dp),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 30.sp
                            )
                        }

                    /*============ 标签 + 时间 ============*/
                        infoCreateTimeTextState.value
                            ?.let {
                                // The whole row, including the fixed label and the original tag,
                                // shows only when the create-time text is non-null.
                                Row(
                                    modifier = Modifier
                                        .padding(bottom = 10.dp)
                                        .fillMaxWidth()
                                        .height(30.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {

                                    Text(
                                        text = "示例资讯",
                                        modifier = Modifier.padding(end = 4.dp),
                                        color = Color.Gray,
                                        fontSize = 12.sp
                                    )
                                    // For example, true gives "原创", while false or null give an
                                    // empty string; the Text with its 10dp end padding is still
                                    // laid out either way.
                                    Text(
                                        text = isOriginalState.value.takeIf { it == true }?.let { "原创" }
                                            ?: "",
                                        modifier = Modifier.padding(end = 10.dp),
                                        color = ColorUtils.hexToColor("#6AA8E1"),
                                        fontSize = 12.sp
                                    )
                                    Text(
                                        text = it,
                                        modifier = Modifier,
                                        color = Color.Gray,
                                        fontSize = 12.sp
                                    )
                                }
                            }

                    /*============ 正文 HTML ============*/
                    val context = LocalView.current.context
                    // remember keeps a single WebView across recompositions, so the same instance
                    // is handed to AndroidView's factory and later destroyed by the effect below.
                    val webView = remember {
                        WebView(context).apply {
                            settings.apply {
                                javaScriptEnabled = true
                                domStorageEnabled = true
                                mediaPlaybackRequiresUserGesture = true
                                loadsImagesAutomatically = true
                                useWideViewPort = false
                                loadWithOverviewMode = true
                            }
                            setHorizontalScrollBarEnabled(false)
                            setVerticalScrollBarEnabled(false)
                            // 完全禁用地理位置和新窗口打开
                            settings.setGeolocationEnabled(false)
                            settings.javaScriptCanOpenWindowsAutomatically = false
                            settings.setSupportMultipleWindows(false)
                            webChromeClient = DetailWebChromeClient()
                            // Setting any WebViewClient makes the WebView follow links inside
                            // itself instead of passing them to an outside app.
                            webViewClient = WebViewClient()
                        }
                    }

                    // Keyed on the remembered instance, so onDispose runs when this branch leaves
                    // composition or the instance changes, freeing the WebView.
                    DisposableEffect(webView) {
                        onDispose {
                            webView.destroy()
                        }
                    }

                    // update reads the HTML, original flag and original URL states, then wraps the
                    // body in a document. That document's CSS resets margins, limits images,
                    // videos and iframes to the view width and blocks horizontal overflow. It is
                    // loaded with a null base URL as UTF-8 text/html, so the content reloads on
                    // every update pass.
                    AndroidView(
                        factory = { webView },
                        modifier = Modifier.fillMaxSize(),
                        update = { view ->
                            val baseHtml = contentHtmlState.value.takeIf { !it.isNullOrBlank() } ?: "暂无内容"
                            val finalHtml = if (isOriginalState.value == false && !originalUrlState.value.isNullOrBlank()) {
                                // htmlEncode escapes characters such as &, <, > and quotes, so a
                                // URL like a"b becomes a&quot;b and cannot close the href
                                // attribute or inject markup; orEmpty only satisfies the nullable
                                // type after the blank check.
                                val safeUrl = TextUtils.htmlEncode(originalUrlState.value.orEmpty())
                                // trimIndent strips the shared leading whitespace from the block
                                // before it is added after the body HTML.
                                baseHtml + """
                                    <div style="padding: 20px 16px; margin-top: 20px; border-top: 1px solid #f0f0f0; font-size: 14px;">
                                        <span style="color: #FF4C4C;">原文链接：</span>
                                        <a href="${safeUrl}" style="color: #6AA8E1; text-decoration: none; word-break: break-all;">${safeUrl}</a>
                                    </div>
                                """.trimIndent()
                            } else {
                                baseHtml
                            }

                            view.loadDataWithBaseURL(
                                null,
                                """
                                         <html>
                                         <head>
                                             <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                                         <style>
                                            * {
                                                margin: 0;
                                                padding: 0;
                                                box-sizing: border-box;
                                            }
                                            body {
                                                margin:0;
                                                padding:0;
                                                overflow-x: hidden;
                                                -webkit-overflow-scrolling: touch;
                                            }
                                            p {
                                                margin: 0;
                                                padding: 0;
                                            }
                                            img {
                                                display: block !important;
                                                max-width: 100% !important;
                                                width: auto !important;
                                                height: auto !important;
                                                margin: 0 auto !important;
                                                padding: 0 !important;
                                                vertical-align: middle;
                                                object-fit: contain;
                                            }
                                            video, iframe {
                                                max-width:100%;
                                                width:100%;
                                                height:auto;
                                                display:block;
                                            }
                                        </style>
                                     </head>
                                     <body>${finalHtml}</body>
                                     </html>
                                 """.trimIndent(),
                                "text/html",
                                "utf-8",
                                null
                            )
                        }
                    )
                }
            }
        }

    }
}

/**
 * Each call makes new mutableStateOf holders without remember and builds a new
 * DetailScreenInnerContent, so the layout always reflects the current arguments. The holders and
 * the instance are not kept between recompositions of this function.
 */
@Composable
fun DetailContent(
    contentUrl: String?,
    infoTitle: String?,
    infoCreateTimeText: String?,
    isOriginal: Boolean?,
    contentHtml: String?,
    originalUrl: String?,
    paddingValues: PaddingValues
) = DetailScreenInnerContent(
    mutableStateOf(contentUrl), mutableStateOf(infoTitle), mutableStateOf(infoCreateTimeText),
    mutableStateOf(isOriginal), mutableStateOf(contentHtml), mutableStateOf(originalUrl)
)(paddingValues)
