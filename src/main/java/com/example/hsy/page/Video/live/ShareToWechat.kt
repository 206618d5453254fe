/*
 * Shares a web page to WeChat. It creates and registers the WeChat API for the app's ID, and stops
 * with a toast when WeChat is not installed. Otherwise it downloads the optional thumbnail off the
 * main thread, then hands the page, texts, thumbnail bytes and the inverse of isSession to
 * shareWebpageToWechat on the main thread.
 */
package com.example.hsy.page.Video.live

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import com.example.hsy.page.Home.Detail.bitmapToByteArrayForAlbum
import com.example.hsy.page.Home.Detail.loadBitmapFromUrlForAlbum
import com.pelnelix.ventures.hongshanyan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享网页到微信
 * @param isSession true: 微信好友, false: 朋友圈
 */
fun shareToWechat(
    context: Context,
    title: String,
    description: String?,
    webUrl: String,
    imageUrl: String?,
    isSession: Boolean
) {
    // 微信开放平台AppID
    val appId = WXEntryActivity.WECHAT_APP_ID
    val api = WXAPIFactory.createWXAPI(context, appId, true)
    // registerApp is called inside this log message, so this line is also the registration;
    // deleting the log would also delete the call.
    Log.d("ShareToWechat", "微信SDK注册结果: ${api.registerApp(appId)}")
    if (!api.isWXAppInstalled) {
        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
        return
    }
    // A new scope is made on each call; the IO download runs inside it, and the share resumes on
    // Main afterwards.
    CoroutineScope(Dispatchers.Main).launch {
        // A blank URL or a failed download leaves the thumbnail null; the share is still sent.
        val thumbData = withContext(Dispatchers.IO) {
            imageUrl?.takeIf { it.isNotBlank() }?.let { loadBitmapFromUrl(it) }?.let { bitmapToByteArrayForAlbum(it, 32) }
        }
        shareWebpageToWechat(webUrl, title, description, thumbData, !isSession, api)
    }
}

/** 从URL加载图片为Bitmap，失败时为 null */
fun loadBitmapFromUrl(url: String): Bitmap? = loadBitmapFromUrlForAlbum(url)
