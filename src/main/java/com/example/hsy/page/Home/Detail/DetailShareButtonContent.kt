/*
 * Renders a red share button for a detail page's share dialog and wires its click to a WeChat
 * share. The public DetailConfirmButton builds the private holder class from its arguments and
 * invokes it at once.
 */
package com.example.hsy.page.Home.Detail

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.example.hsy.page.Video.live.shareToWechat
import com.example.hsy.util.ColorUtils

/**
 * 分享按钮内容lambda
 */
private class DetailShareButtonContent(
    private val context: Context,
    private val showShareDialog: MutableState<Boolean>,
    private val infoTitle: String?,
    private val shareTargetUrl: MutableState<String>,
    private val titleUrl: String?
) {
    /**
     * Being an operator, invoke lets the holder be called like a composable function.
     */
    @Composable
    operator fun invoke() {
        // The click closes the dialog before sharing. shareTargetUrl is read only at click time,
        // so the latest value is what gets shared.
        Button(
            onClick = {
                showShareDialog.value = false
                // 分享到微信
                shareToWechat(context, infoTitle ?: "", "来自红山眼", shareTargetUrl.value, titleUrl, true)
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = ColorUtils.hexToColor("#FF4C4C"),
                contentColor = Color.White,
            ),
            content = {
                Text("分享")
            }
        )
    }
}

/**
 * A new holder is created on each recomposition.
 */
@Composable
fun DetailConfirmButton(
    context: Context,
    showShareDialog: MutableState<Boolean>,
    infoTitle: String?,
    shareTargetUrl: MutableState<String>,
    titleUrl: String?
) = DetailShareButtonContent(context, showShareDialog, infoTitle, shareTargetUrl, titleUrl)()
