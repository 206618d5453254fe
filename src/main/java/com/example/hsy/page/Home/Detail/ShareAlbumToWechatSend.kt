/*
 * Builds a WeChat webpage share from a URL, title and thumbnail bytes, then sends it through the
 * given IWXAPI. The page object is wrapped in a WXMediaMessage, which goes into a
 * SendMessageToWX.Req whose scene is timeline or chat. The send result is only logged.
 */
package com.example.hsy.page.Home.Detail

import android.util.Log

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

import kotlin.jvm.internal.Ref

internal class ShareAlbumToWechatSend(
    private val url: String,
    private val title: String,
    private val thumbData: Ref.ObjectRef<ByteArray>,
    private val isTimeline: Boolean,
    private val api: IWXAPI
) {
    operator fun invoke() {
        val webpageObj = WXWebpageObject().apply {
            webpageUrl = url
        }

        val msg = WXMediaMessage(webpageObj).apply {
            this.title = this@ShareAlbumToWechatSend.title
            description = "来自红山眼"
            // The Ref holder is read at invoke time, so bytes stored into it after construction
            // are the ones sent.
            thumbData = this@ShareAlbumToWechatSend.thumbData.element
        }

        val req = SendMessageToWX.Req().apply {
            message = msg
            scene = if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }

        val res = api.sendReq(req)
        Log.d("AlbumScreen", "微信分享请求发送结果: $res, scene: ${if (isTimeline) "朋友圈" else "好友"}, title: $title, url: $url")
    }
}
