/*
 * Shares a webpage link to WeChat via the given IWXAPI. The URL is wrapped in a webpage object,
 * then in a message with its title, description and thumbnail, and sceneTimeline picks timeline
 * over friend chat.
 */
package com.example.hsy.page.Video.live

import android.util.Log
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

/** 构建微信消息并发送 */
internal fun shareWebpageToWechat(url: String, title: String, description: String?, thumbData: ByteArray?, sceneTimeline: Boolean, api: IWXAPI) {
    val webpage = WXWebpageObject().apply {
        webpageUrl = url
    }

    val msg = WXMediaMessage(webpage).apply {
        this.title = title
        // A null description falls back to a fixed default text.
        this.description = description ?: "来自红山眼"
        // A null thumbnail is passed through.
        this.thumbData = thumbData
    }

    val req = SendMessageToWX.Req().apply {
        message = msg
        scene = if (sceneTimeline) {
            SendMessageToWX.Req.WXSceneTimeline // 分享到朋友圈
        } else {
            SendMessageToWX.Req.WXSceneSession // 分享给好友
        }
    }

    // The result of sendReq is only logged and not returned.
    val sendResult = api.sendReq(req)
    Log.d("LivePlayScreen", "微信分享请求发送结果: $sendResult")
}
