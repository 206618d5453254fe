package com.example.hsy.page.Video.live

import android.content.Context

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.example.hsy.util.ColorUtils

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

        // The lambda is rebuilt when any listed key changes; shareTargetUrl.value is read at click
        // time, so it always uses the current URL.
        val handleShareClick = remember(
            wasPlayingBeforePause, context, shareTitle, shareDescription, shareCoverUrl
        ) {
            {
                // Playback is marked as not playing before the pause and the dialog is closed
                // before the share is launched.
                wasPlayingBeforePause.value = false
                showShareDialog.value = false
                // A null title is passed as an empty string; isCoverUrl marks shareCoverUrl as a
                // URL.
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
