/*
 * Shows the detail page for one item picked by id. When the id changes, it records a click in the
 * background, fetches the item through ApiRepository and copies its fields into Compose state.
 * That state feeds DetailTopBar and DetailContent inside a Scaffold. The top bar also gets the
 * showShareDialog and shareTargetUrl holders; while the dialog flag is true, an AlertDialog offers
 * share actions.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.tooling.preview.Preview
import com.example.hsy.network.ApiRepository
import com.example.hsy.page.Video.live.shareToWechat
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils
import com.example.hsy.util.ComposeUtils
import com.example.hsy.util.DateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun DetailScreen(
    id: Int?,
    onBackPress: () -> Unit
) {
    ComposeUtils.LightStatusBarColor()
    // remember keeps one repository for the life of this composition, so recomposing does not
    // build a new instance.
    val repository = remember { ApiRepository() }

    // 所有需要显示的数据（先设为 null，加载后更新）
    var contentHtml by remember { mutableStateOf<String?>(null) }
    var contentUrl by remember { mutableStateOf<String?>(null) }
    var infoTitle by remember { mutableStateOf<String?>(null) }
    // Nullable Boolean keeps "not loaded yet" (null) apart from a loaded false; the same applies
    // to outside.
    var isOriginal by remember { mutableStateOf<Boolean?>(null) }
    var originalUrl by remember { mutableStateOf<String?>(null) }
    var outside by remember { mutableStateOf<Boolean?>(null) }
    var titleUrl by remember { mutableStateOf<String?>(null) }
    var infoCreateTimeText by remember { mutableStateOf<String?>(null) }
    // The view's context is captured once per composition and handed to both share calls.
    val context = LocalView.current.context
    // Passed as a MutableState rather than a value, so DetailTopBar can open the dialog and the
    // dialog buttons can close it.
    val showShareDialog = remember { mutableStateOf(false) }
    // Starts empty; the dialog reads .value only when a button is clicked, so it uses whatever was
    // stored by then.
    val shareTargetUrl = remember { mutableStateOf("") } // 记录要分享的URL


    // Keyed on id: runs on first composition and restarts when id changes, cancelling the previous
    // run before it finishes.
    LaunchedEffect(id) {
        // With a null id nothing is fetched, so every field stays null and the screen keeps its
        // unloaded state.
        if (id == null) return@LaunchedEffect
        // This scope is not a child of the effect, so this call keeps running after the effect is
        // cancelled. It runs alongside getInfo below.
        CoroutineScope(Dispatchers.IO).launch {
            recordDetailClick(repository, id)
        }
        // If getInfo yields null, the safe calls below reset every field to null instead of
        // throwing.
        val info = repository.getInfo(id)

        // 添加这些日志来检查数据
        android.util.Log.d("DetailScreen", "=== API 返回数据 ===")
        android.util.Log.d("DetailScreen", "info: $info")
        android.util.Log.d("DetailScreen", "content: ${info?.content}")
        android.util.Log.d("DetailScreen", "contentUrl: ${info?.contentUrl}")
        android.util.Log.d("DetailScreen", "outside: ${info?.outside}")
        android.util.Log.d("DetailScreen", "===================")

        contentHtml = info?.content
        contentUrl = info?.contentUrl
        infoTitle = info?.title
        isOriginal = info?.original
        originalUrl = info?.originalUrl
        outside = info?.outside
        titleUrl = info?.titleUrl
        // Receives null when info or its listingTime is null; the resulting text is whatever
        // DateUtils returns for that.
        infoCreateTimeText = DateUtils.formatCreateTime(info?.listingTime)
    }

    Scaffold(
        topBar = {
            DetailTopBar(
                onBackPress = onBackPress,
                id = id,
                outside = outside,
                contentUrl = contentUrl,
                shareTargetUrl = shareTargetUrl,
                repository = repository,
                showShareDialog = showShareDialog
            )
        },
        content = { paddingValues ->
            DetailContent(
                contentUrl = contentUrl,
                infoTitle = infoTitle,
                infoCreateTimeText = infoCreateTimeText,
                isOriginal = isOriginal,
                contentHtml = contentHtml,
                originalUrl = originalUrl,
                paddingValues = paddingValues
            )
        }
    )

    // The dialog exists only while the flag is true; onDismissRequest and both buttons set it back
    // to false, removing it.
    if (showShareDialog.value) {
        // The dismiss button closes the dialog first, then shares with isSession = false. A null
        // title becomes an empty string. The confirm side is delegated to DetailConfirmButton.
        AlertDialog(
            onDismissRequest = { showShareDialog.value = false },
            confirmButton = {
                DetailConfirmButton(
                    context = context,
                    showShareDialog = showShareDialog,
                    infoTitle = infoTitle,
                    shareTargetUrl = shareTargetUrl,
                    titleUrl = titleUrl
                )
            },
            dismissButton = {
                Button(
                    onClick = {
                        showShareDialog.value = false
                        shareToWechat(context, infoTitle ?: "", "来自红山眼", shareTargetUrl.value, titleUrl, isSession = false)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#FF4C4C"),
                        contentColor = Color.White
                    )
                ) {
                }
            },
            title = {
            },
            text = {
            }
        )
    }
}

/**
 * Renders only the theme wrapper with no content inside.
 */
@Preview(showBackground = true)
@Composable
fun DetailScreenPreview() {
    HsyTheme {

    }
}
