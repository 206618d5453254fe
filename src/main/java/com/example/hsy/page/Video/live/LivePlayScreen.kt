/*
 * Plays a live room full screen. It loads the room's details, picks a stream or replay address
 * from the room status, and builds an ExoPlayer for that address. Compose states such as
 * isPlaying, showCoverImage, errorMessage and isLandscapeVideo are shared between the player
 * listeners, the lifecycle observer, the tap handler and the overlay UI. The effects form a chain:
 * the load sets liveRoomInfo, that yields playAddress, and a new address rebuilds the player.
 * Separate effects handle orientation, pause and resume, and release on leaving.
 */
package com.example.hsy.page.Video.live

import android.content.pm.ActivityInfo
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.example.hsy.R
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.LiveRoom
import com.example.hsy.page.Video.LifecycleObserverDisposable
import com.example.hsy.page.findActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 直播全屏播放页：直播中播放直播流，已结束播放回放
 */
@Composable
fun LivePlayScreen(
    navController: NavHostController,
    liveRoomId: Int?,
    imageUrl: String?,
    title: String?,
    shareTitle: String?,
    shareCoverUrl: String?,
    shareDescription: String?
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()

    var liveRoomInfo by remember { mutableStateOf<LiveRoom?>(null) }
    val exoPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    val showCoverImage = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLandscapeVideo = remember { mutableStateOf(false) }
    val lastVideoSize = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val wasPlayingBeforePause = remember { mutableStateOf(false) }
    val showShareDialog = remember { mutableStateOf(false) }
    val shareTargetUrl = remember { mutableStateOf("") }

    // The effect is keyed on liveRoomId, so a new id reruns the load. increaseViewerCount finishes
    // before loadLiveRoomInfo starts, and an exception in either one skips the remaining steps and
    // lands in the catch.
    LaunchedEffect(liveRoomId) {
        try {
            val apiRepository = ApiRepository()
            withContext(Dispatchers.IO) {
                increaseViewerCount(liveRoomId, apiRepository)
            }
            val result = withContext(Dispatchers.IO) {
                loadLiveRoomInfo(apiRepository, liveRoomId)
            }
            Log.d("LivePlayScreen", "获取到直播间详情: $result")
            // liveRoomInfo is set even when the result is null. A failed load therefore leaves
            // playAddress null and shows the error text instead of a player.
            liveRoomInfo = result
            if (result == null) {
                errorMessage.value = "获取直播间详情失败"
            }
        } catch (e: Exception) {
            Log.e("LivePlayScreen", "获取直播间详情失败: ${e.message}", e)
            errorMessage.value = "获取直播间详情失败: ${e.message}"
        }
    }

    // 直播中播放直播流，已结束播放回放
    val isReplay = liveRoomInfo?.status == "6"
    // Only status 5 and status 6 yield an address. Example: status 5 with an empty liveSeatVOS
    // list gives null through firstOrNull, and any other status also gives null.
    val playAddress = when (liveRoomInfo?.status) {
        "5" -> liveRoomInfo?.liveSeatVOS?.firstOrNull()?.liveStreamVO?.playAddressM3u8
        "6" -> liveRoomInfo?.replayUrl
        else -> null
    }
    // Keyed on the address, so when the address changes the previous effect's disposal result runs
    // before a new player is built. Before the details arrive, playAddress and liveRoomInfo are
    // both null, so neither branch runs and no error is set.
    DisposableEffect(playAddress) {
        if (!playAddress.isNullOrEmpty()) {
            Log.d("LivePlayScreen", "获取到播放地址: $playAddress")
            // isReplay is read when the effect runs and chooses the replay or the live listener.
            // Both listeners receive the same state objects to update.
            val listener = if (isReplay) {
                ReplayPlayerListener(isPlaying, showCoverImage, errorMessage, isLandscapeVideo, lastVideoSize)
            } else {
                LivePlayerListener(isPlaying, showCoverImage, errorMessage, isLandscapeVideo, lastVideoSize)
            }
            // The listener is attached before the media item is set and prepared, so it sees the
            // player's first events. playWhenReady = true starts playback as soon as the player is
            // ready.
            exoPlayer.value = ExoPlayer.Builder(context).build().apply {
                addListener(listener)
                setMediaItem(MediaItem.fromUri(playAddress))
                prepare()
                playWhenReady = true
            }
        } else if (liveRoomInfo != null) {
            // This runs when the details loaded but no usable address exists. A replay room gets
            // the no-replay message, and any other room gets the missing-stream message.
            errorMessage.value = if (isReplay) "该直播已结束，暂无回放" else "未找到直播流地址"
        }
        // As the block's last expression, this must be the DisposableEffectResult.
        // ExoPlayerDisposable therefore decides what happens to the player when the address
        // changes or the screen is left.
        ExoPlayerDisposable(exoPlayer)
    }

    // 离开页面时释放播放器并恢复竖屏
    DisposableEffect(Unit) {
        // Keyed on Unit, so this result is used only when the screen leaves composition, not when
        // the address changes.
        LivePlayDisposeEffect(context, exoPlayer)
    }

    // 横屏视频时切换为横屏
    LaunchedEffect(isLandscapeVideo.value) {
        // This acts only when the flag becomes true. If findActivity returns null, the orientation
        // is left unchanged.
        if (isLandscapeVideo.value) {
            context.findActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    // 页面暂停时暂停播放，恢复时继续
    DisposableEffect(lifecycleOwner) {
        // wasPlayingBeforePause records whether the lifecycle pause stopped playback. A video the
        // user paused stays paused on resume, while one that was playing when the screen paused
        // starts again. The flag is cleared after resuming.
        val observer = LifecycleEventObserver { _, event ->
            val player = exoPlayer.value
            when (event) {
                Lifecycle.Event.ON_PAUSE -> if (player?.isPlaying == true) {
                    wasPlayingBeforePause.value = true
                    player.pause()
                    isPlaying.value = false
                }
                Lifecycle.Event.ON_RESUME -> if (player != null && wasPlayingBeforePause.value) {
                    player.play()
                    isPlaying.value = true
                    wasPlayingBeforePause.value = false
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is added here. The result from LifecycleObserverDisposable is what this
        // effect runs on disposal or when lifecycleOwner changes.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // Until a player exists nothing is drawn here, so only the black background, cover, error
        // text and buttons show.
        exoPlayer.value?.let { player ->
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        // factory runs once for this AndroidView. update reads exoPlayer.value
                        // again, so if the player is replaced, the same PlayerView switches to the
                        // new one.
                        this.player = player
                        // The built-in controls are off. Play and pause come only from the
                        // transparent tap layer below and from the lifecycle observer.
                        useController = false
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { playerView -> playerView.player = exoPlayer.value }
            )
            // 点击切换播放/暂停
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(interactionSource = null, indication = null) {
                        // This checks the player's own isPlaying rather than the isPlaying state,
                        // then writes the state to match, so the play icon follows the actual
                        // result.
                        if (player.isPlaying) {
                            player.pause()
                            isPlaying.value = false
                        } else {
                            player.play()
                            isPlaying.value = true
                        }
                    }
            )
        }

        // The cover is drawn after the player, so it covers the video while showCoverImage is
        // true. That flag starts true, and among the code here only the player listeners receive
        // it.
        if (showCoverImage.value && !imageUrl.isNullOrEmpty()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = "直播封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // The play icon shows whenever a player exists but isPlaying is false, including before
        // the first frame plays.
        if (!isPlaying.value && exoPlayer.value != null) {
            Image(
                painter = painterResource(R.drawable.play_video),
                contentDescription = "播放",
                modifier = Modifier
                    .size(60.dp)
                    .align(Alignment.Center)
            )
        }

        // The error text is drawn after the player and cover, so it stays on top, centred on the
        // black background.
        errorMessage.value?.let {
            Text(
                text = it,
                color = Color.White,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(16.dp)
            )
        }

        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // popBackStack returns to the previous route. The dispose effects above then run their
            // results when this screen leaves composition.
            Button(
                onClick = { navController.popBackStack() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color.White
                )
            ) {
                Text("返回")
            }
            Text(text = title ?: "", color = Color.White, fontSize = 16.sp, maxLines = 1)
        }

        // 分享按钮 - 右侧居中
        Button(
            onClick = {
                val shareUrl = "https://share.example/h5/live?live_id=${liveRoomId}&isPreview=0"
                Log.d("LivePlayScreen", "分享地址: $shareUrl")
                coroutineScope.launch(Dispatchers.IO) {
                    // The share call runs on IO in the remembered scope and is not awaited. The
                    // dialog opens right away whatever the call's outcome, and the scope's
                    // coroutines are cancelled if the screen leaves composition.
                    shareLive(liveRoomId)
                }
                shareTargetUrl.value = shareUrl
                showShareDialog.value = true
            },
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = Color.White
            )
        ) {
            ShareButtonLabel()
        }
    }

    if (showShareDialog.value) {
        // ShareButton(...) builds a value, and the trailing () invokes it as the confirm action. A
        // null shareDescription is passed as an empty string, and dismissing clears
        // showShareDialog, which removes the dialog.
        AlertDialog(
            onDismissRequest = { showShareDialog.value = false },
            confirmButton = {
                ShareButton(
                    wasPlayingBeforePause, context, shareTitle, shareDescription ?: "",
                    shareCoverUrl, showShareDialog, shareTargetUrl
                )()
            },
            title = { Text("分享到微信", color = Color.White) },
            containerColor = Color(0xFF333333)
        )
    }
}
