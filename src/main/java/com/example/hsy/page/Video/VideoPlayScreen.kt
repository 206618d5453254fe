/*
 * Plays one video full screen with Android's MediaPlayer drawn onto a SurfaceView, and adds a
 * cover image, tap-to-play and tap-to-pause, a seek bar, a back button and a share dialog. A
 * LaunchedEffect keyed on videoId and replayUrl builds a fresh player and picks a URL. It uses
 * replayUrl directly, or otherwise fetches play info through VideoApi. The AndroidView update
 * block then gives that URL to the player and prepares it asynchronously. Auto-start needs both
 * the prepared callback and the surface-created callback, and whichever fires second starts
 * playback. The lifecycle and surface callbacks share pausedByLifecycle to pause and resume, while
 * a polling loop copies the player position into Compose state.
 */
package com.example.hsy.page.Video

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.example.hsy.R
import com.example.hsy.page.findActivity
import com.example.hsy.page.Video.live.shareToWechat
import com.example.hsy.util.ColorUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * replayUrl takes priority over videoId, and with neither set nothing is loaded. id feeds the view
 * record, the share record and the share link, and when id is null the view record is skipped.
 */
@Composable
fun VideoPlayScreen(
    navController: NavHostController,
    videoId: String?,
    imageUrl: String?,
    title: String?,
    id: Int?,
    replayUrl: String? = null,
) {
    Log.d("VideoPlayScreen", "videoId: $videoId, imageUrl: $imageUrl, title: $title, id: $id, replayUrl: $replayUrl")
    val context = LocalContext.current
    
    // MediaPlayer 状态
    var mediaPlayer by remember { mutableStateOf<MediaPlayer?>(null) }
    // Set only by the SurfaceView callback, and cleared on surface destruction, on disposal and on
    // back; the prepared listener and ON_RESUME test it for null to know whether there is
    // somewhere to draw.
    var surfaceHolder by remember { mutableStateOf<SurfaceHolder?>(null) }
    var isPlaying by remember { mutableStateOf(false) }
    // These destructured states hand out a snapshot taken at composition time, unlike the
    // by-delegated vars, which read the current state wherever they are used.
    val (isLoading, setIsLoading) = remember { mutableStateOf(false) }
    val (errorMessage, setErrorMessage) = remember { mutableStateOf<String?>(null) }
    val (videoUrl, setVideoUrl) = remember { mutableStateOf<String?>(null) }
    val (showCoverImage, setShowCoverImage) = remember { mutableStateOf(true) }
    // Holds either "vertical" or "horizontal"; it picks the 9:16 or 16:9 video box and decides
    // which of the two title overlays is drawn.
    val (shortVideoType, setShortVideoType) = remember { mutableStateOf("vertical") }
    // True when the last pause came from ON_PAUSE or from surface destruction rather than from a
    // tap, so ON_RESUME only restarts pauses the user didn't ask for.
    var pausedByLifecycle by remember { mutableStateOf(false) }
    // Set to true in the prepared listener and to false whenever a new data source is set; it
    // gates the play icon, the tap-to-play area, ON_RESUME and the surface-created auto-start.
    var isPrepared by remember { mutableStateOf(false) }
    // The URL already handed to the player; because the update block runs on every recomposition,
    // comparing against this sets the data source once per new URL rather than on each pass.
    var playingVideoUrl by remember { mutableStateOf<String?>(null) }
    // Saveable, so it survives configuration changes such as rotation; each auto-start path flips
    // it to false, and the cover image is only drawn while it is still true.
    var isFirstLoad by rememberSaveable { mutableStateOf(true) }
    
    // 分享功能相关状态
    var showShareDialog by remember { mutableStateOf(false) }
    // Filled by the share button and read by both dialog buttons.
    var shareTargetUrl by remember { mutableStateOf("") }
    
    // 播放进度状态
    var savedPosition by rememberSaveable { mutableStateOf(0) }
    // Saveable and copied from the player on every poll tick; the prepared listener seeks to it
    // when it is above zero, so a value of 42000 after a rotation resumes playback at 00:42.
    var currentPosition by remember { mutableStateOf(0) }
    var duration by remember { mutableStateOf(0) }
    
    // 交给系统决定屏幕方向
    context.findActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    // 定时更新播放进度的协程
    LaunchedEffect(isPlaying) {
        // The effect relaunches whenever isPlaying changes, so the loop only runs while playback
        // is on and ends when it stops.
        while (isPlaying) {
            mediaPlayer?.let { player ->
                try {
                    // Reading the player in a state that doesn't allow it throws; the catch logs
                    // the error and the next tick tries again.
                    currentPosition = player.currentPosition
                    duration = player.duration
                    
                    // 保存当前播放位置
                    savedPosition = player.currentPosition
                } catch (e: Exception) {
                    Log.e("VideoPlayScreen", "获取播放进度失败: ${e.message}")
                }
            }
            // delay is also where cancellation takes effect, so the loop exits at the next tick
            // after isPlaying flips or the screen leaves composition.
            delay(500) // 每500ms更新一次
        }
    }

    // 生命周期监听
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner triggers onDispose, which removes the old
    // observer before the new one is added.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                // Only a player that is really playing gets paused and marked; otherwise the flag
                // is cleared, so a video the user had paused stays paused on return.
                Lifecycle.Event.ON_PAUSE -> {
                    // 只有当视频真正在播放时才标记为因生命周期暂停
                    if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                        pausedByLifecycle = true
                        mediaPlayer?.pause()
                        isPlaying = false
                        Log.d("VideoPlayScreen", "ON_PAUSE: 暂停播放")
                    } else {
                        pausedByLifecycle = false
                    }
                }

                // Resuming needs all four: a lifecycle pause, a player, a surface and a prepared
                // player. If the surface was destroyed in the background and is not back yet,
                // nothing restarts here, and the play icon shows because isPrepared is still true.
                Lifecycle.Event.ON_RESUME -> {
                    // 只有当视频确实是因生命周期暂停且Surface已准备好时才恢复播放
                    if (pausedByLifecycle && mediaPlayer != null && surfaceHolder != null) {
                        if (isPrepared) {
                            try {
                                // start() throws when the player is in a state that doesn't allow
                                // it; the failure is only logged and isPlaying stays false.
                                mediaPlayer?.start()
                                isPlaying = true
                                setShowCoverImage(false) // 恢复播放时隐藏封面
                                Log.d("VideoPlayScreen", "ON_RESUME: 恢复播放")
                            } catch (e: Exception) {
                                Log.e("VideoPlayScreen", "ON_RESUME: 恢复播放失败: ${e.message}")
                            }
                        }
                    }
                }

                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        }
    }

    // 组件生命周期管理
    DisposableEffect(Unit) {
        // Runs when the screen leaves composition. The player is stopped only if it is playing,
        // then released, and the state is nulled so later callbacks find no player.
        onDispose {
            try {
                mediaPlayer?.let { player ->
                    if (player.isPlaying) {
                        player.stop()
                    }
                    player.release()
                }
                mediaPlayer = null
                surfaceHolder = null
                Log.d("VideoPlayScreen", "组件销毁，清理播放器资源")
            } catch (e: Exception) {
                Log.e("VideoPlayScreen", "组件销毁时清理播放器资源失败: ${e.message}", e)
            }
        }
    }

    // 当videoId或replayUrl变化时重新加载视频
    LaunchedEffect(videoId, replayUrl) {
        // 重置状态
        setIsLoading(false)
        // Each run starts with no URL, no error, no playback and the cover shown.
        setErrorMessage(null)
        setVideoUrl(null)
        isPlaying = false
        setShowCoverImage(true) // 重置封面显示状态
        
        // 清理旧的播放器资源
        mediaPlayer?.let { player ->
            try {
                // The old player is released before the new one replaces it; errors from stop or
                // release are only logged, and creating the new player goes ahead anyway.
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
            } catch (e: Exception) {
                Log.e("VideoPlayScreen", "清理播放器资源失败: ${e.message}", e)
            }
        }
        
        // 创建新的播放器实例
        mediaPlayer = MediaPlayer().apply {
            // Fires when prepareAsync, which is called from the update block, finishes.
            setOnPreparedListener { player ->
                Log.d("VideoPlayScreen", "播放器状态: 已准备就绪")
                isPrepared = true // 标记播放器已准备好
                
                // 获取视频的实际尺寸
                val width = player.videoWidth
                val height = player.videoHeight
                
                Log.d("VideoPlayScreen", "视频尺寸: ${width}x${height}")
                
                // 根据视频尺寸判断显示模式
                if (width > 0 && height > 0) {
                    // Width greater than height means horizontal: 1920x1080 is horizontal, while
                    // 720x1280 and a square 1080x1080 are vertical. A zero dimension leaves the
                    // type unchanged.
                    val isHorizontal = width > height
                    val newVideoType = if (isHorizontal) "horizontal" else "vertical"
                    
                    if (shortVideoType != newVideoType) {
                        // This corrects the type guessed from play info or from the replayUrl
                        // default, once the real frame size is known, and re-sizes the video box.
                        setShortVideoType(newVideoType)
                        Log.d("VideoPlayScreen", "根据视频尺寸调整显示模式: ${if (isHorizontal) "横屏(16:9)" else "竖屏(9:16)"}")
                    }
                }
                
                // 如果有保存的播放位置，恢复到保存的位置
                if (savedPosition > 0) {
                    // The seek happens before any start below, so playback begins at the saved
                    // spot.
                    player.seekTo(savedPosition)
                    currentPosition = savedPosition
                    Log.d("VideoPlayScreen", "恢复播放位置: $savedPosition ms")
                }
                
                // 第一次加载时自动播放
                if (isFirstLoad && surfaceHolder != null) {
                    // Auto-starts only if the surface already exists; if it doesn't,
                    // surfaceCreated does the start later under the same isFirstLoad check.
                    player.start()
                    isPlaying = true
                    isFirstLoad = false
                    setShowCoverImage(false) // 开始播放后隐藏封面
                    Log.d("VideoPlayScreen", "第一次加载，自动播放")
                }
            }
            setOnCompletionListener {
                // isPrepared stays true, so the play icon and tap area come back; start() on a
                // completed MediaPlayer plays again from the beginning.
                isPlaying = false
                Log.d("VideoPlayScreen", "播放完成")
            }
            setOnErrorListener { _, what, extra ->
                Log.e("VideoPlayScreen", "播放错误: what=$what, extra=$extra")
                
                // 提供更详细的错误信息
                val errorType = when (what) {
                    MediaPlayer.MEDIA_ERROR_UNKNOWN -> "未知错误"
                    MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "媒体服务器死亡"
                    else -> "错误代码: $what"
                }
                
                // The extra code narrows down the cause; codes not listed are shown as their raw
                // number.
                val extraInfo = when (extra) {
                    MediaPlayer.MEDIA_ERROR_IO -> "IO错误（可能是网络问题或URL无效）"
                    MediaPlayer.MEDIA_ERROR_MALFORMED -> "格式错误（不支持的视频格式）"
                    MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "超时错误"
                    -1010 -> "不支持的格式（可能需要ExoPlayer播放HLS）"
                    else -> "额外代码: $extra"
                }
                
                Log.e("VideoPlayScreen", "详细错误: $errorType - $extraInfo")
                Log.e("VideoPlayScreen", "当前视频URL: $videoUrl")
                
                setErrorMessage("播放失败: $errorType - $extraInfo")
                isPlaying = false
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            setOnInfoListener { _, what, extra ->
                Log.d("VideoPlayScreen", "播放器信息: what=$what, extra=$extra")
                // Returning false leaves info events unhandled; they are only logged.
                false
            }
        }
        
        if (!replayUrl.isNullOrEmpty()) {
            // The replayUrl path skips both the view record and the play-info request; the type
            // starts as vertical until the prepared listener measures the frames.
            Log.d("VideoPlayScreen", "使用 replayUrl 直接播放: $replayUrl")
            setVideoUrl(replayUrl)
            // replayUrl 默认竖屏，播放器准备好后会根据实际视频尺寸调整
            setShortVideoType("vertical")
            return@LaunchedEffect
        }
        
        // With neither replayUrl nor videoId, the new player stays idle with no URL, and no
        // spinner or error is shown.
        if (videoId.isNullOrEmpty()) return@LaunchedEffect
        
        // 先请求 recordView（不等它完成，允许失败）
        if (id != null) {
            // Launched in its own IO scope rather than this effect's, so it is not awaited, is not
            // cancelled when the effect restarts, and only logs failures.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    VideoApi.getInstance().recordView(id)
                    Log.d("VideoPlayScreen", "recordView 请求完成: id=$id")
                } catch (e: Exception) {
                    Log.w("VideoPlayScreen", "recordView 请求失败（允许继续）: ${e.message}")
                }
            }
        }
        
        // 无论 recordView 是否成功，都继续请求播放信息
        setIsLoading(true)
        try {
            // Suspends this effect while the request runs on IO; if the keys change in the
            // meantime, the effect is cancelled and the finally block still clears the spinner.
            val playInfoList = withContext(Dispatchers.IO) {
                VideoApi.getInstance().getVideoPlayInfo(videoId)
            }
            Log.d("VideoPlayScreen", "获取到播放信息: $playInfoList")
            
            val playInfoArray = playInfoList?.playInfoList?.playInfo
            // Prefers the entry whose definition is "SD" and otherwise falls back to the first
            // entry's URL: a list of HD and SD yields SD, and one of only HD yields HD. Width and
            // height come only from the SD entry, so without one both are 0, and because 0 > 0 is
            // false the type stays vertical until the prepared listener measures the frames.
            val playInfo = playInfoArray?.find { it.definition == "SD" }
            
            val playURL = playInfo?.playURL ?: playInfoArray?.firstOrNull()?.playURL
            val height = playInfo?.height ?: 0
            val width = playInfo?.width ?: 0
            
            // 根据宽高比判断是竖屏还是横屏
            val videoType = if (width > height) "horizontal" else "vertical"
            setShortVideoType(videoType)
            
            // With no URL the error text is shown and videoUrl stays null, so the update block
            // never sets a data source.
            if (playURL.isNullOrEmpty()) {
                setErrorMessage("未找到可用的视频地址")
                Log.e("VideoPlayScreen", "未找到视频地址，playInfoList: ${playInfoList?.playInfoList}, playInfo数组: ${playInfoArray?.size ?: 0}")
            } else {
                setVideoUrl(playURL)
                Log.d("VideoPlayScreen", "成功获取视频URL，清晰度: ${playInfo?.definition ?: "默认"}, URL: $playURL")
            }
        } catch (e: Exception) {
            // Any failure of the request or of reading its result becomes an on-screen message.
            Log.e("VideoPlayScreen", "获取视频播放地址失败: ${e.message}", e)
            setErrorMessage("获取视频播放地址失败: ${e.message}")
        } finally {
            // The spinner is cleared on success, on empty results and on failure alike.
            setIsLoading(false)
        }
    }

    // 主布局
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // 视频播放区域 - 固定宽高比，居中显示
        Box(
            modifier = Modifier
                .aspectRatio(
                    ratio = if (shortVideoType == "vertical") 9f / 16f else 16f / 9f,
                    matchHeightConstraintsFirst = false
                )
                .align(Alignment.Center)
        ) {
            // 简单的 SurfaceView
            AndroidView(
                factory = { ctx ->
                    SurfaceView(ctx).apply {
                        // Installed once in factory; the callbacks read the delegated state, so
                        // they see current values rather than the values at creation.
                        holder.addCallback(object : SurfaceHolder.Callback {
                            override fun surfaceCreated(holder: SurfaceHolder) {
                                // Re-attaching here connects a newly created surface to the
                                // current player, for example after coming back from the
                                // background.
                                surfaceHolder = holder
                                Log.d("VideoPlayScreen", "Surface 创建成功")
                                mediaPlayer?.setDisplay(holder)
                                
                                // 播放器已准备好且是第一次加载时自动播放
                                if (isFirstLoad && isPrepared && !playingVideoUrl.isNullOrEmpty()) {
                                    // The second half of the auto-start handshake: it runs when
                                    // preparation finished before the surface existed, and it also
                                    // needs a URL already handed to the player.
                                    try {
                                        mediaPlayer?.start()
                                        isPlaying = true
                                        isFirstLoad = false
                                        setShowCoverImage(false)
                                    } catch (e: Exception) {
                                        Log.e("VideoPlayScreen", "播放失败: ${e.message}")
                                    }
                                }
                            }
                            
                            // Only logged; the Compose aspect-ratio box already controls the
                            // surface size.
                            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                                Log.d("VideoPlayScreen", "Surface 大小改变: ${width}x${height}")
                            }
                            
                            override fun surfaceDestroyed(holder: SurfaceHolder) {
                                Log.d("VideoPlayScreen", "Surface 销毁")
                                // A surface lost mid-play counts as a lifecycle pause, so a later
                                // ON_RESUME that finds a surface can restart it.
                                if (isPlaying) {
                                    pausedByLifecycle = true
                                    mediaPlayer?.pause()
                                    isPlaying = false
                                }
                                // Cleared so the prepared listener and ON_RESUME won't start
                                // playback with nothing to draw on.
                                surfaceHolder = null
                            }
                        })
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { view ->
                    // videoUrl 变化时重新设置播放源
                    if (!videoUrl.isNullOrEmpty() && mediaPlayer != null && playingVideoUrl != videoUrl) {
                        // update runs on every recomposition; it acts only when there is a URL, a
                        // player, and a URL different from the one already set.
                        try {
                            Log.d("VideoPlayScreen", "videoUrl 变化，重新设置播放源: $videoUrl")
                            playingVideoUrl = videoUrl
                            // 重置播放器准备状态
                            isPrepared = false
                            // reset puts a used player back to its idle state, which setDataSource
                            // needs. The display is bound to this view's holder, and prepareAsync
                            // returns at once, so the prepared listener continues the work later.
                            mediaPlayer?.reset()
                            mediaPlayer?.setDataSource(videoUrl)
                            mediaPlayer?.setDisplay(view.holder)
                            mediaPlayer?.prepareAsync() // 使用异步准备
                        } catch (e: Exception) {
                            Log.e("VideoPlayScreen", "设置播放源失败: ${e.message}", e)
                            setErrorMessage("设置播放源失败: ${e.message}")
                        }
                    }
                }
            )

            // 封面图片显示逻辑
            if (showCoverImage && isFirstLoad) {
                // Drawn only before the first play and only while showCoverImage is true; without
                // an imageUrl the black background shows through.
                if (!imageUrl.isNullOrEmpty()) {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = "视频封面",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // 播放按钮 - 只在视频准备好后显示
            if (!isPlaying && isPrepared) {
                // The icon only shows the state; taps land on the full-size touch box drawn on top
                // of it.
                Image(
                    painter = painterResource(id = R.drawable.play_video),
                    contentDescription = "播放",
                    modifier = Modifier
                        .size(60.dp)
                        .align(Alignment.Center)
                )
            }

            // 触摸区域
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Before preparation neither branch matches, so taps do nothing while the video is
                // loading.
                when {
                    !isPlaying && isPrepared -> {
                        // 暂停状态 - 点击播放
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable {
                                    try {
                                        // Starting by tap also hides the cover, which matters when
                                        // auto-start never fired, for example because the surface
                                        // was missing.
                                        mediaPlayer?.let { player ->
                                            player.start()
                                            isPlaying = true
                                            setShowCoverImage(false)
                                            Log.d("VideoPlayScreen", "点击播放按钮: 开始播放")
                                        }
                                    } catch (e: Exception) {
                                        Log.e("VideoPlayScreen", "播放失败: ${e.message}")
                                    }
                                }
                        )
                    }
                    isPlaying -> {
                        // 播放状态 - 点击暂停
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable {
                                    try {
                                        mediaPlayer?.let { player ->
                                            player.pause()
                                            isPlaying = false
                                            Log.d("VideoPlayScreen", "点击暂停")
                                        }
                                    } catch (e: Exception) {
                                        Log.e("VideoPlayScreen", "暂停失败: ${e.message}")
                                    }
                                }
                        )
                    }
                }
            }

            // 竖屏模式下的标题 - 底部显示
            if (!title.isNullOrEmpty() && shortVideoType == "vertical") {
                // The vertical title lives inside the video box, while the horizontal one is drawn
                // in the outer box with extra bottom padding to clear the seek bar.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomStart)
                        .background(Color.Black.copy(alpha = 0.3f))
                ) {
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Left,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(16.dp)
                    )
                }
            }
            
            // 播放进度条 - 时长大于0时显示
            if (duration > 0) {
                // Appears once polling has read a positive duration, so it stays hidden until
                // playback has started at least once.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 8.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = formatTime(currentPosition),
                            color = Color.White,
                            fontSize = 10.sp
                        )
                        Text(
                            text = formatTime(duration),
                            color = Color.White,
                            fontSize = 10.sp
                        )
                    }
                    // Seeks on every drag step and sets currentPosition at once, so the thumb
                    // follows the finger before the next poll. With a duration of 90000 the range
                    // runs from 00:00 to 01:30.
                    Slider(
                        value = currentPosition.toFloat(),
                        onValueChange = { newPosition ->
                            mediaPlayer?.let { player ->
                                player.seekTo(newPosition.toInt())
                                currentPosition = newPosition.toInt()
                            }
                        },
                        valueRange = 0f..duration.toFloat(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp),
                        colors = SliderDefaults.colors(
                            thumbColor = ColorUtils.hexToColor("#E60012"),
                            activeTrackColor = ColorUtils.hexToColor("#E60012"),
                            inactiveTrackColor = Color.White.copy(alpha = 0.3f)
                        )
                    )
                }
            }
        }
        
        // 加载中与错误提示
        if (isLoading) {
            // Shown while the play-info request is in flight.
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color.White)
        }
        // Drawn after the video box, so it overlays the video centre.
        errorMessage?.let {
            Text(
                text = it,
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(16.dp)
            )
        }

        // 横屏模式下的标题 - 底部显示
        if (!title.isNullOrEmpty() && shortVideoType != "vertical") {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .background(Color.Black.copy(alpha = 0.3f))
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Left,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 46.dp)
                )
            }
        }
        
        // 返回按钮 - 左上角
        Button(
            onClick = {
                val player = mediaPlayer
                mediaPlayer = null
                surfaceHolder = null
                // 在后台线程释放播放器
                if (player != null) {
                    // The player is removed from state first, so disposal and the callbacks see
                    // null; stop and release then run off the main thread. Orientation is set to
                    // portrait before the screen is popped.
                    Thread {
                        try {
                            if (player.isPlaying) {
                                player.stop()
                            }
                            player.release()
                            Log.d("VideoPlayScreen", "异步清理播放器资源成功")
                        } catch (e: Exception) {
                        }
                    }.start()
                }
                context.findActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                navController.popBackStack()
            },
            modifier = Modifier
                .padding(top = 16.dp)
                .align(Alignment.TopStart),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = ColorUtils.hexToColor("#FFFFFF")
            )
        ) {
            Text("返回")
        }
        
        // 分享按钮 - 右侧居中
        Button(
            onClick = {
                val shareUrl = "https://info.example/h5/video?video_id=${id}&isPreview=0&language=1"
                Log.e("VideoPlayScreen", "分享地址: $shareUrl")
                
                // 记录分享
                CoroutineScope(Dispatchers.IO).launch {
                    // Sent on every tap of the share button, before and regardless of the choice
                    // made in the dialog; failures are only logged.
                    try {
                        VideoApi.getInstance().recordShare(id)
                        Log.d("VideoPlayScreen", "推荐视频分享接口调用成功，视频ID: $id")
                    } catch (e: Exception) {
                        Log.e("VideoPlayScreen", "推荐视频分享接口调用失败: ${e.message}", e)
                    }
                }
                
                // 设置分享URL并显示确认对话框
                shareTargetUrl = shareUrl
                showShareDialog = true
            },
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = Color.White
            )
        ) {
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
    }
    
    // 微信分享弹窗
    if (showShareDialog) {
        // Both buttons close the dialog and call shareToWechat with the same arguments except the
        // last flag: false for the confirm button, true for the dismiss button. Tapping outside
        // only closes it.
        AlertDialog(
            onDismissRequest = { showShareDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        showShareDialog = false
                        shareToWechat(context, title ?: "", "来自示例视频", shareTargetUrl, imageUrl, false)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#FF4C4C"),
                        contentColor = Color.White
                    )
                ) {
                    Text("朋友圈")
                }
            },
            dismissButton = {
                Button(
                    onClick = {
                        showShareDialog = false
                        shareToWechat(context, title ?: "", "来自示例视频", shareTargetUrl, imageUrl, true)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#FF4C4C"),
                        contentColor = Color.White
                    )
                ) {
                    Text("微信好友")
                }
            },
            title = {
                Text("分享到微信", color = Color.White)
            },
            text = {
                Text("请选择分享方式", color = Color.White)
            },
            containerColor = Color(0xFF333333)
        )
    }
}

/**
 * 查找Activity的扩展函数
 */
fun View.findActivity(): Activity? {
    // Walks the ContextWrapper chain through baseContext until it meets an Activity. It returns
    // null when the chain ends in a context that is not a wrapper.
    var context = this.context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * 格式化时间显示 (毫秒 -> MM:SS)
 */
private fun formatTime(milliseconds: Int): String {
    // Integer division drops the leftover milliseconds, and minutes are not capped at 59: 125999
    // ms gives "02:05", and 3725000 ms gives "62:05".
    val seconds = milliseconds / 1000
    val minutes = seconds / 60
    val remainingSeconds = seconds % 60
    return "%02d:%02d".format(minutes, remainingSeconds)
}
