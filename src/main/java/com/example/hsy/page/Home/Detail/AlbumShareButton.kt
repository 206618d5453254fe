/*
 * Renders the button that shares an album. On click it closes the share dialog, then passes the
 * album name (or a fixed fallback title), the current share URL and the cover URL to
 * shareAlbumToWechat. ShareConfirmButton wraps the header value in a State holder, so the
 * remembered click handler reads the latest album.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.example.hsy.util.ColorUtils

internal class AlbumShareButton(
    private val context: android.content.Context,
    private val infoHeaderItem: androidx.compose.runtime.State<com.example.hsy.network.albumInfo?>,
    private val showShareDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val shareTargetUrl: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    fun Content() {
        // The click handler is remembered on context and the header holder only. The name, the
        // cover and shareTargetUrl are read when the button is clicked, not when it is composed.
        Button(
            onClick = remember(context, infoHeaderItem) {
                {
                    showShareDialog.value = false
                    val sharedTitle = infoHeaderItem.value?.name ?: "专题分享"
                    val currentShareUrl = shareTargetUrl.value
                    // The cover URL is null when the album header or its cover is missing, and it
                    // is passed on as-is.
                    val imageUrl = infoHeaderItem.value?.infoCoverUrl
                    shareAlbumToWechat(
                        context,
                        sharedTitle,
                        currentShareUrl,
                        imageUrl,
                        true
                    )
                }
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = ColorUtils.hexToColor("#FF4C4C"),
                contentColor = Color.White
            )
        ) {
            Text("复制")
        }
    }
}

/**
 * rememberUpdatedState returns a holder that stays the same across recompositions, so the remember
 * key in Content does not change when only the header value changes.
 */
@Composable
internal fun ShareConfirmButton(
    context: android.content.Context,
    headerState: com.example.hsy.network.albumInfo?,
    showShareDialog: androidx.compose.runtime.MutableState<Boolean>,
    shareTargetUrl: androidx.compose.runtime.MutableState<String>
) = AlbumShareButton(context, androidx.compose.runtime.rememberUpdatedState(headerState), showShareDialog, shareTargetUrl).Content()
