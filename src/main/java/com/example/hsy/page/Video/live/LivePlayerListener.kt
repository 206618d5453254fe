/*
 * Turns Media3 player callbacks into writes on Compose MutableState objects supplied by the
 * caller, so a screen observing those states recomposes as playback changes. Playback state
 * changes drive the playing, cover and error flags. Size reports drive the orientation flag and
 * the remembered size. Errors store a readable message and clear the playing flag.
 */
package com.example.hsy.page.Video.live

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * 直播播放器监听器
 */
class LivePlayerListener(
    private val isPlaying: MutableState<Boolean>,
    private val showCoverImage: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val isLandscapeVideo: MutableState<Boolean>,
    private val lastVideoSize: MutableState<Pair<Int, Int>?>
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        // IDLE and BUFFERING only log and leave every flag as it was, so a rebuffer does not bring
        // the cover image back.
        when (playbackState) {
            Player.STATE_IDLE -> {
                Log.d("LivePlayScreen", "ExoPlayer: 空闲状态")
            }
            Player.STATE_BUFFERING -> {
                Log.d("LivePlayScreen", "ExoPlayer: 缓冲中...")
            }
            Player.STATE_READY -> {
                Log.d("LivePlayScreen", "ExoPlayer: 准备就绪，开始播放")
                // Reaching READY hides the cover and clears any earlier error text, so recovering
                // after onPlayerError restores the view.
                isPlaying.value = true
                showCoverImage.value = false
                errorMessage.value = null
            }
            Player.STATE_ENDED -> {
                Log.d("LivePlayScreen", "ExoPlayer: 播放结束")
                isPlaying.value = false
            }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        val width = videoSize.width
        val height = videoSize.height
        // The ratio is only logged. A zero height falls back to 16:9 so nothing is divided by
        // zero; 1920x1080 gives about 1.78.
        val aspectRatio = if (height > 0) width.toFloat() / height else 16f / 9f
        val wasLandscape = isLandscapeVideo.value
        // Equal sides count as portrait: 1080x1080 stores false.
        val newIsLandscape = width > height
        isLandscapeVideo.value = newIsLandscape

        // On the first report the stored size is still null, so sizeChanged is true.
        val sizeChanged = lastVideoSize.value != Pair(width, height)
        lastVideoSize.value = Pair(width, height)

        Log.d("LivePlayScreen", "========================================")
        Log.d("LivePlayScreen", "📺 视频尺寸变化:")
        Log.d("LivePlayScreen", "   宽度: $width px")
        Log.d("LivePlayScreen", "   高度: $height px")
        Log.d("LivePlayScreen", "   宽高比: $aspectRatio (${width}:${height})")
        Log.d("LivePlayScreen", "   是否横屏: $newIsLandscape (之前: $wasLandscape)")
        Log.d("LivePlayScreen", "   尺寸是否变化: $sizeChanged")
        Log.d("LivePlayScreen", "========================================")

        if (wasLandscape != newIsLandscape) {
            Log.d("LivePlayScreen", "\uFE0F 视频方向发生变化: ${if (newIsLandscape) "竖屏→横屏" else "横屏→竖屏"}")
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("LivePlayScreen", "ExoPlayer 错误: ${error.message}", error)
        Log.e("LivePlayScreen", "错误代码: ${error.errorCode}, 错误名称: ${error.errorCodeName}")
        errorMessage.value = "直播播放失败: ${error.message}"
        isPlaying.value = false
    }
}
