/*
 * Draws a detail page's white top bar with a back button and a share button, plus two small
 * WebView helpers and a click recorder for the same page. Pressing share does three things in
 * order. It writes the URL to share into shareTargetUrl, starts the share count on an IO coroutine
 * without waiting for it, then sets showShareDialog. The caller owns both states and shows the
 * dialog from them.
 */
package com.example.hsy.page.Home.Detail

import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.example.hsy.network.ApiRepository
import com.example.hsy.util.ColorUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 详情页顶部栏：返回与分享。外链稿件分享其原链接，其余分享稿件的 H5 页；分享计数后打开分享对话框。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailTopBar(
    onBackPress: () -> Unit,
    id: Int?,
    outside: Boolean?,
    contentUrl: String?,
    shareTargetUrl: MutableState<String>,
    repository: ApiRepository,
    showShareDialog: MutableState<Boolean>
) {
    // The original link is shared only when outside is true and contentUrl is not blank; a null or
    // false outside, or a blank link, falls back to the article's H5 page. A null id records no
    // share.
    CenterAlignedTopAppBar(
        title = {},
        navigationIcon = { NewsTopicBackButton(onBackPress) },
        actions = {
            Button(
                onClick = {
                    shareTargetUrl.value = if (outside == true && !contentUrl.isNullOrBlank()) contentUrl
                    else "https://info.example/h5/detail?info_id=$id&isPreview=0&language=1"
                    // 记录分享
                    id?.let { CoroutineScope(Dispatchers.IO).launch { repository.shareApi(it) } }
                    showShareDialog.value = true
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = ColorUtils.hexToColor("#000000")
                )
            ) {
                Text("分享")
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.White)
    )
}

/** 记录稿件的一次点击 */
suspend fun recordDetailClick(repository: ApiRepository, id: Int) {
    repository.clickPlateApi(id)
}

/** 拒绝网页的定位请求 */
class DetailWebChromeClient : WebChromeClient() {
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        // Passing false for both allow and retain denies this request without remembering the
        // answer, so the page's next location request is refused again the same way.
        callback?.invoke(origin, false, false)
    }
}

/** 链接在本 WebView 内打开 */
class DetailWebViewClient : WebViewClient()
