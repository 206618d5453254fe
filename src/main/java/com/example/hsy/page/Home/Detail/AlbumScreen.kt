/*
 * Shows one album (专题) detail screen and shares that album to WeChat as a webpage link with a
 * small JPEG thumbnail. AlbumScreen collects the AlbumScreenViewModel flows, loads the album
 * whenever id changes, and copies the refresh and load-more flags into the swipe-refresh state.
 * That state goes to AlbumTopBar and AlbumContent, and showShareDialog and shareTargetUrl are
 * handed to the top bar and read by the share dialog. shareAlbumToWechat checks WeChat, fetches
 * the cover on the IO dispatcher with loadBitmapFromUrlForAlbum, and falls back to the bundled
 * icon. It shrinks the image with bitmapToByteArrayForAlbum and then sends the request.
 */
package com.example.hsy.page.Home.Detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.hsy.R
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils
import com.example.hsy.util.ComposeUtils
import com.example.hsy.viewmodel.AlbumScreenViewModel
import com.king.ultraswiperefresh.rememberUltraSwipeRefreshState
import com.pelnelix.ventures.hongshanyan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The screen only draws what the ViewModel flows hold, and every user action goes back through the
 * ViewModel or the two share state holders.
 */
@Composable
fun AlbumScreen(
    id: String?,//对应显示对应id的专题
    onBackPress: () -> Unit,
    onNavigateToDetail: (Int) -> Unit,
    navController: androidx.navigation.NavController
) {
    ComposeUtils.LightStatusBarColor()

    Log.d("AlbumScreen", "id: $id")

    // 获取应用上下文
    val context = LocalContext.current

    // 状态
    val showShareDialog = remember { mutableStateOf(false) }
    // Starts empty and is handed to AlbumTopBar together with showShareDialog, so whatever the top
    // bar stores here is the link the dialog later shares.
    val shareTargetUrl = remember { mutableStateOf("") }

    // viewModel() returns the instance bound to the nearest ViewModelStoreOwner, so recomposition
    // reuses the same ViewModel and its loaded data.
    val albumScreenViewModel: AlbumScreenViewModel = viewModel()
    val headerState by albumScreenViewModel.headerState.collectAsState()
    val itemsState by albumScreenViewModel.itemsState.collectAsState()
    val isRefreshing by albumScreenViewModel.isRefreshing.collectAsState()
    val isLoadingMore by albumScreenViewModel.isLoadingMore.collectAsState()
    val hasMore by albumScreenViewModel.hasMore.collectAsState()
    val loadingState by albumScreenViewModel.loadingState.collectAsState()
    val errorState by albumScreenViewModel.errorState.collectAsState()

    val refreshState = rememberUltraSwipeRefreshState()
    val listState = rememberLazyListState()

    // 首次加载
    LaunchedEffect(id) {
        // The effect runs again each time id changes, and a null id triggers no load, so the
        // screen keeps the ViewModel's initial state.
        id?.let {
            albumScreenViewModel.load(it)
        }
    }

    // 状态同步
    LaunchedEffect(isRefreshing) {
        // This is a one-way copy: the ViewModel's flags drive the swipe-refresh indicator, and
        // this code never writes them back.
        refreshState.isRefreshing = isRefreshing
    }

    LaunchedEffect(isLoadingMore) {
        refreshState.isLoading = isLoadingMore
    }

    Scaffold(
        topBar = { AlbumTopBar(headerState, onBackPress, id, shareTargetUrl, showShareDialog) },
        content = {
            AlbumContent(
                refreshState = refreshState,
                id = id,
                albumScreenViewModel = albumScreenViewModel,
                hasMore = hasMore,
                isLoadingMore = isLoadingMore,
                listState = listState,
                loadingState = loadingState,
                isRefreshing = isRefreshing,
                headerState = headerState,
                itemsState = itemsState,
                navController = navController,
                onNavigateToDetail = onNavigateToDetail,
                errorState = errorState,
                innerPadding = it,
            )
        }
    )

    // 分享对话框
    if (showShareDialog.value) {
        // Only shown while showShareDialog is true. Both the dismiss action and the second button
        // close it, and that button shares to a friend, not to Moments. It falls back to the title
        // "专题分享" while headerState is still null.
        AlertDialog(
            onDismissRequest = { showShareDialog.value = false },
            confirmButton = {
                ShareConfirmButton(
                    context = context,
                    headerState = headerState,
                    showShareDialog = showShareDialog,
                    shareTargetUrl = shareTargetUrl,
                )
            },
            dismissButton = {
                Button(
                    onClick = {
                        showShareDialog.value = false

                        val title = headerState?.name ?: "专题分享"

                        shareAlbumToWechat(
                            context = context,
                            title = title,
                            url = shareTargetUrl.value,
                            thumbImageUrl = headerState?.infoCoverUrl,
                            isTimeline = false // 分享给好友
                        )
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#FF4C4C"),
                        contentColor = Color.White
                    )
                ) {
                }
            },
            title = { Text("分享专题") },
            text = { Text("分享到微信好友") }
        )
    }
}

/**
 * The preview wraps an empty theme block and draws none of the screen.
 */
@Preview(showBackground = true)
@Composable
fun AlbumScreenPreview() {
    HsyTheme {

    }
}

/**
 * 专题分享到微信
 * @param context 上下文
 * @param title 分享标题
 * @param url 分享链接
 * @param thumbImageUrl 缩略图URL
 * @param isTimeline 是否分享到朋友圈（true: 朋友圈, false: 好友）
 */
fun shareAlbumToWechat(
    context: android.content.Context,
    title: String,
    url: String,
    thumbImageUrl: String?,
    isTimeline: Boolean = false
) {
    // 微信开放平台AppID
    val appId = WXEntryActivity.WECHAT_APP_ID

    // 创建微信API实例
    val wxApi = WXAPIFactory.createWXAPI(context, appId, true)

    // 1. 先注册应用
    val registerResult = wxApi.registerApp(appId)
    // The registration result is only logged, and the share continues whether or not registration
    // succeeded.
    Log.d("AlbumScreen", "微信SDK注册结果: $registerResult")

    // 2. 检查微信是否安装
    if (!wxApi.isWXAppInstalled()) {
        // Returns before any coroutine starts, so when WeChat is missing no network work happens.
        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
        return
    }

    // 3. 在协程中处理图片加载和分享
    CoroutineScope(Dispatchers.Main).launch {
        // The thumbnail comes from two stages in turn: first the remote cover, then the bundled
        // icon. If both fail, the message is sent with null thumbData.
        var thumbData: ByteArray? = null

        // 尝试加载缩略图
        if (!thumbImageUrl.isNullOrBlank()) {
            try {
                // The URL fetch blocks, so it runs on the IO dispatcher while the rest of this
                // coroutine stays on the main thread.
                val bitmap = withContext(Dispatchers.IO) {
                    loadBitmapFromUrlForAlbum(thumbImageUrl)
                }
                bitmap?.let {
                    // 32 means a budget of 32 × 1024 = 32768 bytes of encoded JPEG.
                    thumbData = bitmapToByteArrayForAlbum(it, 32)
                    Log.d("AlbumScreen", "缩略图大小: ${thumbData?.size} bytes")
                }
            } catch (e: Exception) {
                Log.e("AlbumScreen", "加载缩略图失败: ${e.message}")
            }
        }

        // 如果加载失败，使用默认图标
        if (thumbData == null) {
            // Reached when the URL was null or blank, the download or decode returned null, or an
            // exception was caught above.
            try {
                val bitmap = android.graphics.BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.hsy_icon
                )
                bitmap?.let {
                    thumbData = bitmapToByteArrayForAlbum(it, 32)
                }
            } catch (e: Exception) {
                Log.e("AlbumScreen", "加载默认图标失败: ${e.message}")
            }
        }

        // 4. 分享到微信
        withContext(Dispatchers.Main) {
            // The message shares a link, so WeChat shows the title and thumbnail and opens url
            // when tapped.
            val webpage = WXWebpageObject()
            webpage.webpageUrl = url
            val msg = WXMediaMessage(webpage)
            msg.title = title
            msg.thumbData = thumbData
            val req = SendMessageToWX.Req()
            // Appending the current millis gives each request its own transaction tag, unless two
            // requests are built in the same millisecond.
            req.transaction = "webpage" + System.currentTimeMillis()
            req.message = msg
            // isTimeline picks Moments (WXSceneTimeline). Otherwise the message goes to a chat
            // (WXSceneSession).
            req.scene = if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            wxApi.sendReq(req)
        }
    }
}

/**
 * 从URL加载图片为Bitmap
 */
internal fun loadBitmapFromUrlForAlbum(url: String): Bitmap? {
    // Connect and read each time out after 5000 ms. Every exception is logged and turned into
    // null, so callers handle a single null result.
    return try {
        val connection = URL(url).openConnection()
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        connection.doInput = true
        connection.connect()
        // use closes the stream even if decoding throws. decodeStream returns null for data it
        // cannot decode, which the caller treats like a failed download.
        connection.getInputStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        Log.e("AlbumScreen", "加载图片失败: ${e.message}")
        null
    }
}

/**
 * 将Bitmap压缩为ByteArray - 长度限制在maxSizeKB以内，尺寸不超过150x150
 */
internal fun bitmapToByteArrayForAlbum(bitmap: Bitmap, maxSizeKB: Int): ByteArray {
    // 1. 去除透明通道
    val bitmapWithoutAlpha = if (bitmap.hasAlpha()) {
        // JPEG has no alpha channel, so the image is first drawn over a white canvas and
        // transparent areas come out white.
        val newBitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(newBitmap)
        canvas.drawColor(android.graphics.Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        newBitmap
    } else {
        bitmap
    }

    // 2. 缩小尺寸（不超过150x150）
    val maxWidth = 150
    val maxHeight = 150
    val width = bitmapWithoutAlpha.width
    val height = bitmapWithoutAlpha.height

    val scaledBitmap = if (width > maxWidth || height > maxHeight) {
        // The smaller ratio keeps the aspect ratio. For example, 600×300 gives min(0.25, 0.5) =
        // 0.25 and becomes 150×75, and an image no larger than 150×150 on both sides skips
        // scaling.
        val scale = minOf(
            maxWidth.toFloat() / width.toFloat(),
            maxHeight.toFloat() / height.toFloat()
        )
        // The true flag turns on filtering, which gives a smoother downscale.
        Bitmap.createScaledBitmap(
            bitmapWithoutAlpha,
            (width * scale).toInt(),
            (height * scale).toInt(),
            true
        )
    } else {
        bitmapWithoutAlpha
    }

    // 3. 压缩图片质量，控制在maxSizeKB以内
    var quality = 100
    var outputStream = ByteArrayOutputStream()

    // The first encode at quality 100 is kept as is when it already fits in the byte budget.
    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)

    // 如果大小超过限制，继续压缩
    while (outputStream.size() > maxSizeKB * 1024 && quality > 5) {
        // Each pass re-encodes into a fresh stream at 10 points lower quality: 100, 90, … 10, 0.
        // It stops once the output fits or quality drops to 5 or below, so there are at most ten
        // re-encodes, and the result may still exceed the budget.
        outputStream = ByteArrayOutputStream()
        quality -= 10
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
    }

    Log.d("AlbumScreen", "最终缩略图大小: ${outputStream.size()} bytes, 质量: $quality")

    // 清理资源
    if (scaledBitmap != bitmapWithoutAlpha) {
        // Only bitmaps created inside this function are recycled, and the reference checks keep
        // the scaled and flattened copies apart from their sources.
        scaledBitmap.recycle()
    }
    // The caller's bitmap is never recycled here, so callers still own it after the call.
    if (bitmapWithoutAlpha != bitmap) {
        bitmapWithoutAlpha.recycle()
    }

    // The returned bytes are the last encode, even when the size loop ended on the quality floor
    // instead of the budget.
    return outputStream.toByteArray()
}
