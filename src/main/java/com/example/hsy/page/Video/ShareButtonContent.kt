/*
 * Renders a share button whose click closes the share dialog and passes the title, image and
 * current shareTargetUrl to shareToWechat as a chat share. The dialog flag and the target URL are
 * caller-owned MutableState.
 */
package com.example.hsy.page.Video

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.hsy.page.Video.live.shareToWechat
import com.example.hsy.util.ColorUtils

private class ShareButtonContent(
    private val context: Context,
    private val title: String?,
    private val imageUrl: String?,
    val showShareDialog: MutableState<Boolean>,
    val shareTargetUrl: MutableState<String>
) {

    @Composable
    fun Content() {
        // 使用remember缓存点击回调
        val onClick = remember(context, title, imageUrl) {
            {
                showShareDialog.value = false
                shareToWechat(
                    context,
                    title = title ?: "",
                    description = "来自红山眼",
                    webUrl = shareTargetUrl.value,
                    imageUrl = imageUrl,
                    isSession = true // 设置为true表示分享到微信会话（聊天好友），false表示分享到朋友圈
                )
            }
        }

        // 分享按钮
        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(
                containerColor = ColorUtils.hexToColor("#FF4C4C"),
                contentColor = Color.White
            )
        ) {
            Text("分享到微信")
        }
    }
}
