package com.example.hsy.page.Video.live

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.hsy.network.LiveRoom
import com.example.hsy.util.ColorUtils

/**
 * 分享按钮
 */
@Composable
internal fun ShareButton(
    context: Context,
    showShareDialog: MutableState<Boolean>,
    liveRoomInfo: MutableState<LiveRoom?>,
    shareTargetUrl: MutableState<String>
) {
    // Keyed on context only, so the cached lambda keeps the state holders from its first
    // composition and reads their current values at click time.
    val onClick = remember(context) {
        {
            onShareClick(context, showShareDialog, liveRoomInfo, shareTargetUrl)
        }
    }
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = ColorUtils.hexToColor("#FF4C4C"),
            contentColor = Color.Companion.White
        ),
        content = { Text("微信好友") }
    )
}

/**
 * 分享按钮点击处理
 */
private fun onShareClick(
    context: Context,
    showShareDialog: MutableState<Boolean>,
    liveRoomInfo: MutableState<LiveRoom?>,
    shareTargetUrl: MutableState<String>
) {
    // The dialog closes before the share call starts.
    showShareDialog.value = false
    // With no room info, title and description become empty strings while the cover stays null.
    val shareTitle = liveRoomInfo.value?.shareTitle ?: ""
    val shareDescription = liveRoomInfo.value?.shareDescription ?: ""
    val shareUrl = shareTargetUrl.value
    val shareCover = liveRoomInfo.value?.liveCover
    shareToWechat(
        context = context,
        title = shareTitle,
        description = shareDescription,
        // 注意这里以请求到的url
        webUrl = shareUrl,
        // 注意这里一般为直播间封面
        imageUrl = shareCover,
        isSession = true
    )
}
