/*
 * Draws the album screen's top bar: the album name as the centered title, a back button and a
 * share button over a pink-to-grey gradient. AlbumScreenTopBarLambda builds the bar as a
 * composable lambda that closes over its state holders. AlbumTopBar wraps a plain header value in
 * state and invokes that lambda at once. A share press only writes to the two MutableState objects
 * the caller holds.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.background
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.hsy.network.albumInfo
import com.example.hsy.util.ColorUtils

/**
 * Returns the bar instead of drawing it. infoHeaderItem.value is read inside the lambda, so a
 * later header update recomposes the title. The title shows fixed placeholder text while the
 * header is null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AlbumScreenTopBarLambda(
    infoHeaderItem: State<albumInfo?>,
    onBackPress: () -> Unit,
    id: String,
    shareTargetUrl: MutableState<String>,
    showShareDialog: MutableState<Boolean>
): (@Composable () -> Unit) {
    // The gradient's end offset is infinite on y, which Compose resolves to the bar's height. The
    // bar's own container is transparent so that the gradient shows through.
    return { ->
        CenterAlignedTopAppBar(
            title = {
                Text(
                    text = infoHeaderItem.value?.name ?: "专题名称",
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            },
            // Vertical gradient from top to bottom
            modifier = androidx.compose.ui.Modifier.background(Brush.linearGradient(
                listOf(
                    ColorUtils.hexToColor("#F6E1E1"),
                    ColorUtils.hexToColor("#F5F5F5")
                ),
                start = Offset(0f, 0f),
                end = Offset(0f, Float.POSITIVE_INFINITY),
                tileMode = TileMode.Clamp
            )),
            navigationIcon = { Button(
                onClick = { onBackPress.invoke() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = ColorUtils.hexToColor("#000000")
                ),
                content = { Text("返回") }
            )
            },
            actions = {
                Button(
                    onClick = remember(id) {
                        {
                            // remember(id) reuses one click handler until id changes. For id "42"
                            // the URL is the base address followed by album_id=42&isPreview=0.
                            val targetUrl = "https://info.example/h5/album?album_id=$id&isPreview=0"
                            // The URL is set before the dialog flag.
                            shareTargetUrl.value = targetUrl
                            showShareDialog.value = true
                        }
                    },
                    content = { Text("分享") },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = ColorUtils.hexToColor("#000000")
                    )
                )
            },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.Transparent, )
        )
    }
}

/**
 * rememberUpdatedState keeps one State whose value tracks the latest headerState. A null id
 * reaches the URL as the text "null", since toString is called on the nullable String.
 */
@Composable
internal fun AlbumTopBar(
    headerState: albumInfo?,
    onBackPress: () -> Unit,
    id: String?,
    shareTargetUrl: MutableState<String>,
    showShareDialog: MutableState<Boolean>
) = AlbumScreenTopBarLambda(androidx.compose.runtime.rememberUpdatedState(headerState), onBackPress, id.toString(), shareTargetUrl, showShareDialog)()
