/*
 * Two share buttons, each of which closes the share dialog and passes a title, description, link
 * and cover URL to shareToWechat as a session share. ShareDialogConfirmContent takes the room and
 * link as lambdas, so they are read only when the button is clicked. ShareButton takes fixed text
 * and cover values, but reads the link from shared state at click time. It also resets
 * wasPlayingBeforePause along with the dialog flag.
 */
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
 * 分享按钮（直播详情页分享弹窗的确认按钮）
 */
@Composable
internal fun ShareDialogConfirmContent(
    context: Context,
    setShowShareDialog: (Boolean) -> Unit,
    liveRoomInfo: () -> LiveRoom?,
    shareTargetUrl: () -> String
) {
    // Keyed on context only, so the cached lambda keeps the callbacks from its first composition
    // and reads their current values at click time.
    val onClick = remember(context) {
        {
            onShareClick(context, setShowShareDialog, liveRoomInfo, shareTargetUrl)
        }
    }
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = ColorUtils.hexToColor("#FF4C4C"),
            contentColor = Color.White
        ),
        content = { Text("微信好友") }
    )
}

/**
 * 分享按钮点击处理
 */
private fun onShareClick(
    context: Context,
    setShowShareDialog: (Boolean) -> Unit,
    liveRoomInfo: () -> LiveRoom?,
    shareTargetUrl: () -> String
) {
    // The dialog is closed before the share call starts.
    setShowShareDialog(false)
    // A missing room or field becomes an empty string, but the cover below may stay null.
    val shareTitle = liveRoomInfo()?.shareTitle ?: ""
    val shareDescription = liveRoomInfo()?.shareDescription ?: ""
    val shareUrl = shareTargetUrl()
    // liveRoomInfo is called once per field, so each read sees the room as it is at that moment.
    val shareCover = liveRoomInfo()?.liveCover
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

/**
 * 全屏直播页分享弹窗的“立即分享”按钮
 */
class ShareButton(
    private val wasPlayingBeforePause: MutableState<Boolean>,
    private val context: Context,
    private val shareTitle: String?,
    private val shareDescription: String,
    private val shareCoverUrl: String?,
    private val showShareDialog: MutableState<Boolean>,
    private val shareTargetUrl: MutableState<String>
) {

    @Composable
    operator fun invoke() {

        // showShareDialog and shareTargetUrl are not keys. Their .value is read inside the lambda,
        // so each click uses the current URL held by the state object captured when the lambda was
        // made.
        val handleShareClick = remember(
            wasPlayingBeforePause, context, shareTitle, shareDescription, shareCoverUrl
        ) {
            {
                // This flag is cleared together with the dialog flag, before the share call
                // starts.
                wasPlayingBeforePause.value = false
                showShareDialog.value = false
                // A null title is passed as an empty string; the cover is shared by its URL.
                shareToWechat(
                    context = context,
                    title = shareTitle ?: "",
                    description = shareDescription,
                    webUrl = shareTargetUrl.value,
                    imageUrl = shareCoverUrl,
                    isSession = true
                )
            }
        }
        Button(
            onClick = handleShareClick,
            colors = ButtonDefaults.buttonColors(
                containerColor = ColorUtils.hexToColor("#FF4C4C"),
                contentColor = Color.White
            ),
            content = {
                Text(text = "立即分享")
            }
        )
    }
}
