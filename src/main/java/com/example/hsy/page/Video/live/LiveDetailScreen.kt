/*
 * Shows one live room's detail page: it loads the room by id, then shows a cover, a status badge,
 * an inline player and the room's HTML description, and offers sharing and a fullscreen route.
 * LiveDetailScreen keeps all page state in remembered Compose state and passes setter lambdas to
 * toggleLivePlayback. That helper creates the ExoPlayer on the first play tap and reports
 * buffering, end and errors back through those setters. The room's status string drives most
 * branches: "4" shows a badge with a countdown and hides the play and fullscreen buttons, "5"
 * plays the first seat's M3U8 stream, and "6" plays replayUrl. The player is released when the
 * screen leaves composition, and a lifecycle observer pauses it in the background and resumes it
 * only if it was playing. The date helpers turn startTime and endTime, given as epoch milliseconds
 * or date strings, into a countdown target and display text.
 */
package com.example.hsy.page.Video.live

import android.content.Context
import android.util.Log
import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.example.hsy.R
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.LiveRoom
import com.example.hsy.util.ColorUtils
import com.example.hsy.viewmodel.VideoViewModel
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.example.hsy.page.Video.LifecycleObserverDisposable

/**
 * Entry composable for the route. A null liveRoomId skips loading and shows only an error message.
 * The load effect fills liveRoomInfo, which restarts the countdown effect and replaces the loading
 * text with the video box and info column.
 */
@Composable
fun LiveDetailScreen(
    navController: NavHostController,
    liveRoomId: Int?,
    model: VideoViewModel = viewModel()
) {
    // The context is used by the player builder, the WebView and the share helpers; lifecycleOwner
    // keys the observer registration further down.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // This scope is tied to this composition, so the share call launched from it is cancelled if
    // the screen leaves before that call finishes.
    val coroutineScope = rememberCoroutineScope()

    // This sits directly in the composable body, so it logs on every recomposition, not once.
    Log.d("LiveDetailScreen", "liveRoomId: $liveRoomId")

    // Stays null until the load effect succeeds; every reader below treats null as absent through
    // safe calls.
    var liveRoomInfo by remember { mutableStateOf<LiveRoom?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Held as state so that storing the player built by toggleLivePlayback recomposes the video
    // box and adds the PlayerView; it stays null until the first play tap.
    var exoPlayer by remember { mutableStateOf<ExoPlayer?>(null) }
    // UI mirror of the player's state, written by taps, the lifecycle observer and the player
    // listener; while true, the centre play button is hidden.
    var isPlaying by remember { mutableStateOf(false) }

    // Starts true so the cover fills the video box before playback; toggleLivePlayback clears it,
    // and the listener restores it on end or error.
    var showCoverImage by remember { mutableStateOf(true) }

    var showShareDialog by remember { mutableStateOf(false) }
    // Set by the share button just before the dialog opens, so both dialog buttons use the URL
    // from the tap that opened it.
    var shareTargetUrl by remember { mutableStateOf("") }
    // An empty value means no countdown is shown; the countdown effect is the only writer.
    var countdownText by remember { mutableStateOf("") }

    // 待直播时每秒刷新开播倒计时
    LaunchedEffect(liveRoomInfo?.status, liveRoomInfo?.startTime) {
        // The effect is keyed on status and startTime, so it restarts whenever either changes and
        // the old loop is cancelled. Each early return below clears the text, so a countdown never
        // outlives a status change.
        val status = liveRoomInfo?.status
        val startTimeStr = liveRoomInfo?.startTime
        if (status != "4") {
            countdownText = ""
            return@LaunchedEffect
        }
        if (startTimeStr.isNullOrEmpty()) {
            countdownText = ""
            return@LaunchedEffect
        }
        val startTimestamp = parseStartTimeToTimestamp(startTimeStr)
        if (startTimestamp == null) {
            countdownText = ""
            return@LaunchedEffect
        }
        // Worked example: a diff of 90061000 ms gives 1 day; 25 whole hours gives hours 1; 1501
        // minutes gives minutes 1; 90061 seconds gives seconds 1. The result is the day prefix
        // plus 01:01:01, and the day part is added only when days is above zero.
        while (true) {
            val diff = startTimestamp - System.currentTimeMillis()
            if (diff <= 0) {
                break
            }
            val days = diff / (24 * 60 * 60 * 1000)
            val hours = (diff / (60 * 60 * 1000)) % 24
            val minutes = (diff / (60 * 1000)) % 60
            val seconds = (diff / 1000) % 60
            val timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            countdownText = if (days > 0) {
                "距开播 ${days}天 $timeStr"
            } else {
                "距开播 $timeStr"
            }
            // delay suspends and can be cancelled, so leaving the screen or a key change ends the
            // loop between ticks.
            delay(1000)
        }
        // Reached once the target time has passed, including when it was already past at the first
        // check, so the badge then shows a starting-soon text instead of numbers.
        countdownText = "即将开播"
    }

    // Keyed on Unit, so it runs once. Because exoPlayer is a delegated state property, onDispose
    // reads the player held at disposal time, including one created after this effect started.
    DisposableEffect(Unit) {
        onDispose {
            exoPlayer?.release()
        }
    }

    // Set only when ON_PAUSE finds the player actually playing, so a player the user paused stays
    // paused after the app returns to the foreground.
    var resumeOnForeground by remember { mutableStateOf(false) }

    // Keyed on liveRoomId, so a new id reloads the room. A null id sets the error and leaves
    // isLoading false, which selects the error branch of the content.
    LaunchedEffect(liveRoomId) {
        if (liveRoomId == null) {
            errorMessage = "直播间ID为空"
            return@LaunchedEffect
        }

        // isLoading is checked before errorMessage in the content's when, so the loading text
        // hides any earlier error while the request runs.
        isLoading = true
        try {
            val apiRepository = ApiRepository()
            // The viewer count runs first and shares the try block. If it throws, the room info is
            // skipped and the catch below reports the failure.
            withContext(Dispatchers.IO) {
                increaseViewerCount(liveRoomId, apiRepository)
            }
            // 加载当前房间数据
            val result = withContext(Dispatchers.IO) {
                fetchLiveRoomInfo(apiRepository, liveRoomId)
            }
            Log.d("LiveDetailScreen", "获取到直播间详情: $result")
            // The result is stored even when null; in that case liveRoomInfo stays null, the error
            // message is set, and the error branch shows instead of the room.
            liveRoomInfo = result
            if (result == null) {
                errorMessage = "获取直播间详情失败"
            }
        } catch (e: Exception) {
            // Any exception from either IO call lands here and is shown with its message appended;
            // finally clears isLoading on both the success and failure paths.
            Log.e("LiveDetailScreen", "获取直播间详情失败: ${e.message}", e)
            errorMessage = "获取直播间详情失败: ${e.message}"
        } finally {
            isLoading = false
        }
    }

    // 处理生命周期变化，暂停/继续直播播放
    val observer = remember {
        // Remembered once, so the same observer instance is both added and removed. It reads
        // exoPlayer and resumeOnForeground through their state delegates, so it sees a player
        // created after the observer itself.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {

                    // With no player the left side is null, and null == true is false, so nothing
                    // happens before the first play tap.
                    if (exoPlayer?.isPlaying == true) {
                        resumeOnForeground = true
                        exoPlayer?.pause()
                        isPlaying = false
                        Log.d("LivePlayScreen", "页面暂停，暂停直播播放")
                    }
                }
                Lifecycle.Event.ON_RESUME -> {
                    // ON_RESUME also arrives when the screen first starts, but resumeOnForeground
                    // is false then, so playback never starts on its own.
                    exoPlayer?.let { player ->
                        if (resumeOnForeground) {
                            player.play()
                            isPlaying = true
                            resumeOnForeground = false
                            Log.d("LivePlayScreen", "页面恢复，继续直播播放")
                        }
                    }
                }
                else -> {}
            }
        }
    }
    // Removed when the screen leaves composition, so it no longer acts on the released player.
    DisposableEffect(lifecycleOwner) {
        // Registration sits in a DisposableEffect keyed on lifecycleOwner, so a new owner gets the
        // observer added again after the old effect is disposed.
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // The outer column holds a fixed header row and a weighted scroll area, so the back and share
    // buttons stay visible while the content scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)  // 白色背景
    ) {
        // 返回按钮和分享按钮
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Button(
                onClick = {
                    navController.popBackStack()
                },
                modifier = Modifier.padding(top = 20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color.Black
                )
            ) {
                BackButtonLabel()
            }
            // The weighted spacer pushes the share button to the far end of the header row.
            Spacer(modifier = Modifier.weight(1f))

            // The share URL is built from the route's liveRoomId rather than from loaded room
            // data, so the button also works while the room is still loading.
            Button(
                onClick = {
                    val shareUrl = "https://share.example/h5/live?live_id=${liveRoomId}&isPreview=0"
                    Log.d("LiveDetailScreen", "分享地址: $shareUrl")

                    coroutineScope.launch(Dispatchers.IO) {
                        // This runs on the IO dispatcher without being awaited; the dialog opens
                        // at once.
                        shareLiveRoom(liveRoomId)
                    }

                    shareTargetUrl = shareUrl
                    showShareDialog = true
                },
                modifier = Modifier.padding(top = 20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color.Black
                )
            ) {
                ShareButtonLabel()
            }
        }


        // 滚动容器：包含视频播放器和直播信息
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .weight(1f)
        ) {
            // 视频播放器区域
            when {
                // The order of checks matters: loading comes before error, and error before room
                // data. A playback error set later therefore replaces the whole video box and info
                // column with the error text.
                isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "加载中...",
                            color = Color.Gray,
                            fontSize = 16.sp
                        )
                    }
                }
                errorMessage != null -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = errorMessage ?: "",
                            color = Color.Red,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(16.dp)
                        )
                    }
                }
                // Reached only when loading is done, no error is set and the room has loaded. The
                // 16:9 box stacks the cover, badges, player, tap layer and buttons in declaration
                // order, and later children draw on top.
                liveRoomInfo != null -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9f)   // 固定宽高比
                            .background(Color.Black),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // 背景封面图（暂停时或未播放时显示）
                        if (showCoverImage) {
                            // A null or empty cover URL draws nothing, which leaves the box's
                            // black background.
                            liveRoomInfo?.liveCover?.let { coverUrl ->
                                if (coverUrl.isNotEmpty()) {
                                    AsyncImage(
                                        model = coverUrl,
                                        contentDescription = "直播封面",
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Crop
                                    )
                                }
                            }
                        }

                        // 直播状态标签
                        if (liveRoomInfo?.status == "4") {
                            // Status "4" gets the waiting badge; the countdown text is appended
                            // only when the countdown effect has produced some.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(16.dp)
                                    .background(
                                        color = ColorUtils.hexToColor("#FFA500"),
                                        shape = RoundedCornerShape(4.dp)
                                    )
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(6.dp)
                                            .background(Color.White, CircleShape)
                                    )
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text(
                                        text = "待直播",
                                        color = Color.White,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Spacer(modifier = Modifier.width(4.dp))
                                    if (countdownText.isNotEmpty()) {
                                        Text(
                                            text = countdownText,
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                        if (liveRoomInfo?.status == "5") {

                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(16.dp)
                                    .background(ColorUtils.hexToColor("#FF4C4C"), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(6.dp)
                                            .background(Color.White, CircleShape)
                                    )
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text(
                                        text = "直播中",
                                        color = Color.White,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                        // The replay badge appears only when replayUrl is non-empty, the same test
                        // toggleLivePlayback and openFullscreen use to pick the replay source.
                        if (liveRoomInfo?.status == "6" && !liveRoomInfo?.replayUrl.isNullOrEmpty()) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(16.dp)
                                    .background(ColorUtils.hexToColor("#FFA500"), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                            ) {
                                Text(
                                    text = "回放",
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }


                        // ExoPlayer 视频层
                        exoPlayer?.let { player ->
                            AndroidView(
                                factory = { ctx ->
                                    PlayerView(ctx).apply {
                                        // Both factory and update assign the current player, so
                                        // the existing PlayerView is rebound if the state holds a
                                        // different instance.
                                        this.player = exoPlayer
                                        // The built-in controls are off because this box supplies
                                        // its own tap layer and play button.
                                        useController = false  // 禁用内置控制栏
                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                                update = { playerView ->
                                    playerView.player = exoPlayer
                                }
                            )

                            // 播放/暂停点击层（点击切换播放状态）
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clickable(interactionSource = null, indication = null) {
                                        // This reads the player's real isPlaying rather than the
                                        // UI flag, then brings the flag into line with the action
                                        // taken.
                                        if (player.isPlaying) {
                                            player.pause()
                                            isPlaying = false
                                            Log.d("LiveDetailScreen", "点击暂停")
                                        } else {
                                            player.play()
                                            isPlaying = true
                                            Log.d("LiveDetailScreen", "点击播放")
                                        }
                                    }
                            )
                        }

                        // 播放按钮（未播放且不在加载错误时显示，待直播时隐藏）
                        // 点击按钮调用播放逻辑
                        if ( !isPlaying && !isLoading && errorMessage == null) {
                            // Declared after the tap layer, so when shown it sits on top and takes
                            // taps on its area. Status "4" rooms never get it because there is
                            // nothing to play yet.
                            if (liveRoomInfo?.status != "4") {
                                // 显示居中播放按钮
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .size(64.dp)
                                        .clip(CircleShape)
                                        .clickable {
                                            // State changes go through setter lambdas, so the
                                            // helper can stay a plain function and its player
                                            // listener can update this screen later.
                                            toggleLivePlayback(
                                                context = context,
                                                exoPlayer = exoPlayer,
                                                setExoPlayer = { exoPlayer = it },
                                                liveRoomInfo = liveRoomInfo,
                                                setIsPlaying = { isPlaying = it },
                                                setShowCoverImage = { showCoverImage = it },
                                                setErrorMessage = { errorMessage = it }
                                            )
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.play_video),
                                        contentDescription = "播放",
                                        modifier = Modifier.size(40.dp)
                                    )
                                }
                            }
                        }
                        // 全屏按钮：待直播（status == 4）时隐藏，其他状态显示
                        if (liveRoomInfo?.status != "4") {

                            // Hidden for status "4"; otherwise openFullscreen chooses between the
                            // replay route and the live route.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(16.dp)
                                    .size(30.dp)
                                    .clickable {

                                        openFullscreen(
                                            navController,
                                            liveRoomId,
                                            liveRoomInfo
                                        )
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.fullscreen),
                                    contentDescription = "全屏",
                                    modifier = Modifier.size(20.dp)
                                )
                            }

                        }
                    }

                    // 直播信息区域
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                    ) {
                        // 直播标题
                        Text(
                            text = liveRoomInfo?.liveName ?: "未知直播间",
                            color = Color.Black,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        // 直播时间和观看人次（Row 布局）
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // These flags arrive as strings, and only "1" shows the time range or
                            // the viewer count. When the time is hidden, the spacer still pushes
                            // the viewer count to the right.
                            if (liveRoomInfo?.displayLiveTimeFlag == "1") {
                                val timeText = "直播时间：${formatTimeRange(liveRoomInfo?.startTime, liveRoomInfo?.endTime)}"
                                Text(
                                    text = timeText,
                                    color = Color.Gray,
                                    fontSize = 12.sp,
                                    modifier = Modifier.weight(1f)
                                )
                            } else {
                                Spacer(modifier = Modifier.weight(1f))
                            }

                            if (liveRoomInfo?.viewerCountFlag == "1") {
                                // 使用 currentViewerCount，没有则显示 0
                                val viewerCount = liveRoomInfo?.currentViewerCount ?: 0
                                Text(
                                    text = "观看人次：$viewerCount",
                                    color = Color.Gray,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        Text(
                            text = "简介",
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // 创建重用的WebView实例
                        val webView = remember {
                            // Remembered, so one WebView survives recompositions and is handed to
                            // AndroidView's factory. JavaScript and DOM storage stay off, and the
                            // two viewport settings let the page scale to the view's width.
                            WebView(context).apply {
                                settings.javaScriptEnabled = false
                                settings.domStorageEnabled = false
                                settings.loadWithOverviewMode = true
                                settings.useWideViewPort = true
                            }
                        }

                        // update reruns when the liveRoomInfo it reads changes and reloads the
                        // whole document each time. A null or blank subtitle becomes a
                        // no-description placeholder; otherwise the subtitle goes into the body as
                        // markup, so its tags render under the inline stylesheet, which caps
                        // images and media at full width and indents paragraphs.
                        AndroidView(
                            factory = { webView },
                            modifier = Modifier.fillMaxWidth(),
                            update = { wv ->
                                // HTML内容富文本渲染
                                val htmlContent = liveRoomInfo?.subtitle?.takeIf { it.isNotBlank() } ?: "暂无简介"
                                val styledHtml = """
                                <html>
                                <head>
                                    <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                                    <style>
                                        * {
                                            margin: 0;
                                            padding: 0;
                                            box-sizing: border-box;
                                        }
                                        body {
                                            margin: 0;
                                            padding: 0;
                                            overflow-x: hidden;
                                            -webkit-overflow-scrolling: touch;
                                            font-size: 14px;
                                            line-height: 1.6;
                                            color: #333333;
                                        }
                                        p {
                                            margin: 0 0 12px 0;
                                            padding: 0;
                                            text-indent: 2em;
                                        }
                                        img {
                                            display: block !important;
                                            max-width: 100% !important;
                                            width: auto !important;
                                            height: auto !important;
                                            margin: 0 auto !important;
                                            padding: 0 !important;
                                            vertical-align: middle;
                                            object-fit: contain;
                                        }
                                        video, iframe {
                                            max-width: 100%;
                                            width: 100%;
                                            height: auto;
                                            display: block;
                                        }
                                        strong, b {
                                            font-weight: bold;
                                        }
                                        span {
                                            white-space: normal;
                                        }
                                    </style>
                                </head>
                                <body>$htmlContent</body>
                                </html>
                            """.trimIndent()
                                wv.loadDataWithBaseURL(null, styledHtml, "text/html", "utf-8", null)
                            }
                        )
                    }
                }
            }
        }
    }

    // 分享弹窗
    if (showShareDialog) {
        // Shown while showShareDialog is true, and tapping outside sets it false. The confirm
        // content receives getter lambdas, so it reads the room and URL when it uses them rather
        // than values fixed at this composition.
        AlertDialog(
            onDismissRequest = { showShareDialog = false },
            confirmButton = {

                ShareDialogConfirmContent(
                    context = context,
                    setShowShareDialog = { showShareDialog = it },
                    liveRoomInfo = { liveRoomInfo },
                    shareTargetUrl = { shareTargetUrl }
                )

            },
            dismissButton = {
                Button(
                    onClick = {
                        showShareDialog = false
                        // 分享到微信
                        val title = liveRoomInfo?.shareTitle ?: ""
                        val description = liveRoomInfo?.shareDescription ?: ""
                        val url = shareTargetUrl
                        val shareCoverUrl = liveRoomInfo?.shareCoverUrl
                        shareToWechat(context,title,description,url,shareCoverUrl,false)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#FF4C4C"),
                        contentColor = Color.White
                    )
                ) {
                    // This button closes the dialog first. It then passes the share title and
                    // description with empty-string fallbacks, the URL stored by the share tap,
                    // and the cover URL, which may be null.
                    ShareDialogButtonLabel("其他分享")
                }
            },
            title = { ShareDialogTitle("设置") },
            text = { ShareDialogText("全屏可以设置哦") },
            containerColor = Color(0xFF333333)
        )
    }
}


@Composable
private fun BackButtonLabel() {
    Text("返回")
}

/**
 * Icon and text sit in a vertically centred row; internal visibility makes this label usable
 * elsewhere in the module.
 */
@Composable
internal fun ShareButtonLabel() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "分享",
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("分享")
    }
}

@Composable
private fun ShareDialogButtonLabel(text: String) {
    Text(text)
}

@Composable
private fun ShareDialogTitle(text: String) {
    Text(text, color = Color.White)
}

@Composable
private fun ShareDialogText(text: String) {
    Text(text, color = Color.White)
}

// 切换播放状态
private fun toggleLivePlayback(
    context: Context,
    exoPlayer: ExoPlayer?,
    setExoPlayer: (ExoPlayer) -> Unit,
    liveRoomInfo: LiveRoom?,
    setIsPlaying: (Boolean) -> Unit,
    setShowCoverImage: (Boolean) -> Unit,
    setErrorMessage: (String?) -> Unit
) {
    // There are two paths. With a player, it flips between play and pause. Without one, it picks a
    // source by status, then builds and prepares an ExoPlayer and hands it to setExoPlayer, or
    // reports why nothing can play.
    if (exoPlayer != null) {
        // 已有播放器：根据当前是否播放执行暂停/播放
        if (exoPlayer.isPlaying) {
            exoPlayer.pause()
            setIsPlaying(false)
            Log.d("LiveDetailScreen", "点击播放按钮暂停")
        } else {
            exoPlayer.play()
            setIsPlaying(true)
            Log.d("LiveDetailScreen", "点击播放按钮继续播放")
        }
    } else {
        // 未初始化播放器：获取播放地址并初始化
        val playAddress = if (liveRoomInfo?.status == "5") {
            // Status "5" uses only the first seat's HLS address; a null seat list, an empty list
            // or a missing stream each yields null through the safe calls.
            liveRoomInfo.liveSeatVOS?.firstOrNull()?.liveStreamVO?.playAddressM3u8
        } else if (liveRoomInfo?.status == "6" && !liveRoomInfo.replayUrl.isNullOrEmpty()) {
            Log.d("LiveDetailScreen", "使用回放地址: ${liveRoomInfo.replayUrl}")
            liveRoomInfo.replayUrl
        } else {
            // Status "4", any other status value, or a null room ends up here and leads to the
            // no-address message below.
            null  // 其他状态（如未开始）不播放
        }

        // Example: status "6" with an empty replayUrl picks null above and then gets the
        // ended-without-replay message in the else branch.
        if (!playAddress.isNullOrEmpty()) {
            Log.d("LiveDetailScreen", "获取到播放地址: $playAddress, status=${liveRoomInfo?.status}")
            try {
                // 播放前隐藏封面图
                setShowCoverImage(false)

                val mediaItem = MediaItem.fromUri(playAddress)

                // The player is built, given the item, prepared and set to play in one apply, so
                // playback starts once enough is buffered; the listener then reports each state
                // change through the setters.
                val player = ExoPlayer.Builder(context).build().apply {
                    setMediaItem(mediaItem)
                    prepare()
                    playWhenReady = true
                    addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            when (playbackState) {
                                Player.STATE_IDLE -> Log.d("LiveDetailScreen", "ExoPlayer: 空闲状态")
                                Player.STATE_BUFFERING -> Log.d("LiveDetailScreen", "ExoPlayer: 缓冲中...")
                                // On reaching ready, this marks the UI as playing and clears any
                                // error message.
                                Player.STATE_READY -> {
                                    Log.d("LiveDetailScreen", "ExoPlayer: 准备就绪，开始播放")
                                    setIsPlaying(true)
                                    setErrorMessage(null)
                                }
                                // When playback ends, for example at the end of a replay, the
                                // cover comes back over the last frame.
                                Player.STATE_ENDED -> {
                                    Log.d("LiveDetailScreen", "ExoPlayer: 播放结束")
                                    setIsPlaying(false)
                                    setShowCoverImage(true)
                                }
                            }
                        }
                        override fun onVideoSizeChanged(videoSize: VideoSize) {
                            val width = videoSize.width
                            val height = videoSize.height
                            // The ratio is only logged: a height of zero falls back to 16:9, and
                            // 1280x720 gives about 1.78. The video box keeps its fixed 16:9 ratio
                            // either way.
                            val aspectRatio = if (height > 0) width.toFloat() / height else 16f/9f
                            Log.d("LiveDetailScreen", "${if (liveRoomInfo?.status == "6") "📼 回放" else "直播"} 视频尺寸: ${width}x${height}, 宽高比: $aspectRatio (${width}:${height})")
                        }

                        // Replays get a fixed message. For live rooms, a pushStatus of "1" on the
                        // first seat yields a disconnected message, and any other value yields the
                        // player's error text. In every case the cover returns, and because
                        // errorMessage is now set, the content switches to the error branch.
                        override fun onPlayerError(error: PlaybackException) {
                            Log.e("LiveDetailScreen", "ExoPlayer 错误: ${error.message}", error)
                            if (liveRoomInfo?.status == "6") {
                                setErrorMessage("回放播放失败")
                            } else {
                                val pushStatus = liveRoomInfo?.liveSeatVOS?.first()?.liveStreamVO?.pushStatus
                                if (pushStatus == "1") {
                                    setErrorMessage("直播断开")
                                } else {
                                    setErrorMessage("直播播放失败: ${error.message}")
                                }
                            }
                            setIsPlaying(false)
                            setShowCoverImage(true)
                        }
                    })
                }
                // The player reaches screen state only after building succeeds; if building
                // throws, the catch restores the cover and shows the error, and no player is
                // stored.
                setExoPlayer(player)
                if (liveRoomInfo?.status == "6") {
                    Log.d("LiveDetailScreen", "ExoPlayer 已初始化，播放回放视频")
                } else {
                    Log.d("LiveDetailScreen", "ExoPlayer 已初始化，使用 HlsMediaSource 播放 HLS 直播流")
                }
            } catch (e: Exception) {
                Log.e("LiveDetailScreen", "初始化播放器失败: ${e.message}", e)
                setErrorMessage("初始化播放器失败: ${e.message}")
                setShowCoverImage(true)
            }
        } else {
            // 播放地址为空时根据状态给出提示
            if (liveRoomInfo?.status == "6") {
                setErrorMessage("该直播已结束，暂无回放")
            } else {
                setErrorMessage("未找到直播流地址")
            }
            Log.e("LiveDetailScreen", "无法获取播放地址，status=${liveRoomInfo?.status}")
        }
    }
}

// 全屏跳转：有回放时进入视频播放页，否则进入直播播放页
private fun openFullscreen(
    navController: NavHostController,
    liveRoomId: Int?,
    liveRoomInfo: LiveRoom?
) {
    // Replays go to the video route, with replayUrl, cover and title URL-encoded and videoId left
    // empty. Everything else, including live rooms with no stream, goes through
    // navigateToLivePlay. URLEncoder uses form encoding, so spaces become plus signs.
    if (liveRoomInfo?.status == "6" && !liveRoomInfo.replayUrl.isNullOrEmpty()) {
        // 回放：跳转到 VideoPlayScreen，传递 replayUrl
        val encodedUrl = URLEncoder.encode(liveRoomInfo.replayUrl, "UTF-8")
        val encodedCover = liveRoomInfo.liveCover?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
        val encodedTitle = liveRoomInfo.liveName?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
        navController.navigate("video_play?id=$liveRoomId&videoId=&imageUrl=$encodedCover&title=$encodedTitle&replayUrl=$encodedUrl")
        Log.d("LiveDetailScreen", "回放跳转到 VideoPlayScreen: ${liveRoomInfo.replayUrl}")
    } else {
        // 其他情况：跳转到 LivePlayScreen
        navigateToLivePlay(navController, liveRoomId, liveRoomInfo?.liveCover, liveRoomInfo?.liveName, liveRoomInfo?.shareDescription, liveRoomInfo?.shareTitle, liveRoomInfo?.shareCoverUrl)
    }
}
// 跳转到直播播放页
private fun navigateToLivePlay(
    navController: NavHostController,
    liveRoomId: Int?,
    imageUrl: String?,
    title: String?,
    shareDescription: String?,
    shareTitle: String?,
    shareCoverUrl: String?
) {
    // A null id only logs and returns, so the fullscreen tap then does nothing.
    if (liveRoomId == null) {
        Log.e("LiveDetailScreen", "直播间ID为空，无法跳转")
        return
    }
    // Each optional value is encoded on its own, so characters such as & or = in a title cannot
    // split the query; a null becomes an empty parameter.
    val encodedImageUrl = imageUrl?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
    val encodedTitle = title?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
    val encodedShareTitle = shareTitle?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
    val encodedShareDescription = shareDescription?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
    val encodedShareCoverUrl = shareCoverUrl?.let { URLEncoder.encode(it, "UTF-8") } ?: ""

    val route = "live_play?liveRoomId=$liveRoomId&imageUrl=$encodedImageUrl&title=$encodedTitle&shareTitle=$encodedShareTitle&shareDescription=$encodedShareDescription&shareCoverUrl=$encodedShareCoverUrl"
    Log.d("LiveDetailScreen", "跳转到直播播放页: $route")
    navController.navigate(route)
}

// 辅助函数：格式化时间范围
private fun formatTimeRange(startTime: String?, endTime: String?): String {
    // Both ends must be present and non-empty, or the whole range becomes the pending placeholder;
    // each end is formatted on its own.
    if (startTime.isNullOrEmpty() || endTime.isNullOrEmpty()) return "待定"
    return "${formatDateToYYMMDDHHMM(startTime)} - ${formatDateToYYMMDDHHMM(endTime)}"
}

// 辅助函数：格式化日期为 YYMMDD HH:MM
private fun formatDateToYYMMDDHHMM(dateString: String): String {
    // An empty string gets the same pending placeholder as in formatTimeRange.
    if (dateString.isEmpty()) return "待定"
    try {
        // 尝试将输入视为毫秒时间戳
        val timestamp = dateString.toLongOrNull()
        // A numeric string is treated as epoch milliseconds and formatted with a four-digit year
        // in the device time zone, while the string path below keeps only two year digits.
        if (timestamp != null) {
            val date = java.util.Date(timestamp)
            val formatter = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
            return formatter.format(date)
        }

        // 若不是有效时间戳，则尝试解析其他常见日期字符串格式
        val normalized = dateString.replace("/", "-").replace("T", " ")
        val parts = normalized.split(" ")
        // A value with no space after normalising, or with fewer than three dash-separated date
        // pieces, falls through and is returned unchanged. Otherwise the year is cut to its last
        // two digits and seconds are dropped, so a value shaped YYYY-MM-DD hh:mm:ss becomes
        // YY-MM-DD hh:mm, and a missing minute becomes 00.
        if (parts.size >= 2) {
            val datePart = parts[0]
            val timePart = parts[1]
            val dateParts = datePart.split("-")
            if (dateParts.size >= 3) {
                val year = dateParts[0].takeLast(2)
                val month = dateParts[1]
                val day = dateParts[2]
                val timeParts = timePart.split(":")
                val hour = timeParts.getOrNull(0) ?: "00"
                val minute = timeParts.getOrNull(1) ?: "00"
                return "$year-$month-$day $hour:$minute"
            }
        }
        // 如果无法解析，返回原字符串
        return dateString
    } catch (e: Exception) {
        // Any exception is logged and the raw input returned, so the time text always has some
        // value to display.
        Log.e("LiveDetailScreen", "日期格式化失败: ${e.message}")
        return dateString
    }
}

// 将服务器返回的 startTime 字符串转为时间戳（毫秒）
private fun parseStartTimeToTimestamp(startTime: String): Long? {
    // 先尝试直接解析为时间戳
    startTime.toLongOrNull()?.let { return it }
    // 常见格式：yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm
    val normalized = startTime.replace("/", "-").replace("T", " ")
    // The seconds pattern is tried first because DateFormat.parse reads from the start and may
    // ignore trailing text; with the shorter pattern first, the seconds would be dropped. Values
    // without seconds fail the first pattern and match the second, using the default locale and
    // the device's time zone.
    val formats = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")
    for (format in formats) {
        try {
            // A new formatter is made for each attempt, and a parse failure moves on to the next
            // pattern.
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            val date = sdf.parse(normalized)
            // Date.time is epoch milliseconds, so it can be compared directly with
            // System.currentTimeMillis in the countdown loop.
            if (date != null) return date.time
        } catch (e: Exception) {
            // 继续尝试下一个格式
        }
    }
    // When neither pattern matches, this null makes the countdown effect clear its text and stop,
    // so no countdown is shown.
    return null
}
