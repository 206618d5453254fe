/*
 * Does the same job as LivePlayerListener for replay playback, writing the same five caller-owned
 * Compose states. It differs in two ways: size reports skip the aspect-ratio calculation, and
 * errors are logged without the code name. STATE_READY marks playback as running, hides the cover
 * and clears the error. STATE_ENDED and errors clear the playing flag. Size reports update the
 * orientation and keep the last dimensions for comparison.
 */
package com.example.hsy.page.Video.live

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * 回放播放器监听器
 */
class ReplayPlayerListener(
    private val isPlaying: MutableState<Boolean>,
    private val showCoverImage: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val isLandscapeVideo: MutableState<Boolean>,
    private val lastVideoSize: MutableState<Pair<Int, Int>?>
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Only READY and ENDED change state; IDLE and BUFFERING just log.
        when (playbackState) {
            Player.STATE_IDLE -> {
                Log.d("LivePlayScreen", "ExoPlayer: 空闲状态")
            }
            Player.STATE_BUFFERING -> {
                Log.d("LivePlayScreen", "ExoPlayer: 回放缓冲中...")
            }
            Player.STATE_READY -> {
                Log.d("LivePlayScreen", "ExoPlayer: 回放准备就绪，开始播放")
                isPlaying.value = true
                showCoverImage.value = false
                // Clearing the message here lets a later successful prepare undo what
                // onPlayerError set.
                errorMessage.value = null
            }
            Player.STATE_ENDED -> {
                Log.d("LivePlayScreen", "ExoPlayer: 回放播放结束")
                isPlaying.value = false
            }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        val width = videoSize.width
        val height = videoSize.height
        val wasLandscape = isLandscapeVideo.value
        // Orientation is a strict width-over-height test, so a square frame counts as portrait. A
        // zero-by-zero report also counts as portrait.
        val newIsLandscape = width > height
        isLandscapeVideo.value = newIsLandscape

        // Pair equality compares both dimensions; a null previous value always counts as a change.
        val sizeChanged = lastVideoSize.value != Pair(width, height)
        lastVideoSize.value = Pair(width, height)

        Log.d("LivePlayScreen", "========================================")
        Log.d("LivePlayScreen", "📼 回放视频尺寸变化:")
        Log.d("LivePlayScreen", "   宽度: $width px")
        Log.d("LivePlayScreen", "   高度: $height px")
        Log.d("LivePlayScreen", "   是否横屏: $newIsLandscape (之前: $wasLandscape)")
        Log.d("LivePlayScreen", "   尺寸是否变化: $sizeChanged")
        Log.d("LivePlayScreen", "========================================")

        if (wasLandscape != newIsLandscape) {
            Log.d("LivePlayScreen", "\uFE0F 回放视频方向发生变化: ${if (newIsLandscape) "竖屏→横屏" else "横屏→竖屏"}")
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("LivePlayScreen", "ExoPlayer 回放错误: ${error.message}", error)
        // The cover flag is left untouched here, so whatever it showed before the error stays
        // visible.
        errorMessage.value = "回放播放失败: ${error.message}"
        isPlaying.value = false
    }
}
