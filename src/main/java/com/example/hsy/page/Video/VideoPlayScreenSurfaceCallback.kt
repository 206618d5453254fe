/*
 * Keeps the shared player state in step with the display surface. surfaceCreated stores the holder
 * and attaches it to any existing player. It also hides the cover except on first load, and starts
 * playback if the player is already prepared and a URL exists. surfaceDestroyed pauses a playing
 * player, sets wasPlayingBeforePause, and drops the holder. surfaceChanged only logs.
 */
package com.example.hsy.page.Video

import android.media.MediaPlayer
import android.util.Log
import android.view.SurfaceHolder
import androidx.compose.runtime.MutableState

/**
 * Surface回调实现类
 */
class VideoPlayScreenSurfaceCallback internal constructor(
    private val setShowCoverImage: (Boolean) -> Unit,
    private val videoUrl: String?,
    private val surfaceHolder: MutableState<SurfaceHolder?>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val isFirstLoad: MutableState<Boolean>,
    private val isPrepared: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val wasPlayingBeforePause: MutableState<Boolean>
) : android.view.SurfaceHolder.Callback {
    override fun surfaceCreated(holder: android.view.SurfaceHolder) {
        Log.d("VideoPlayScreen", "Surface已创建")
        // Stored so that a player created afterwards can find the surface.
        surfaceHolder.value = holder
        
        // 如果MediaPlayer已创建，设置Surface
        mediaPlayer.value?.setDisplay(holder)
        
        // 如果是首次加载，不立即隐藏封面
        if (!isFirstLoad.value) {
            setShowCoverImage(false)
        }
        // 如果已经可以播放，立即开始播放
        if (isPrepared.value) {
            if (!videoUrl.isNullOrEmpty()) {
                try {
                    // A player that is already running is not restarted, and isPlaying is set only
                    // when start is called here.
                    if (!mediaPlayer.value!!.isPlaying) {
                        mediaPlayer.value?.start()
                        isPlaying.value = true
                    }
                    Log.d("VideoPlayScreen", "Surface创建后开始播放")
                } catch (e: Exception) {
                    Log.e("VideoPlayScreen", "Surface创建后播放失败: ${e.message}", e)
                }
            }
        }
    }

    override fun surfaceChanged(
        holder: android.view.SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
        Log.d("VideoPlayScreen", "Surface已更改: width=$width, height=$height")
    }

    override fun surfaceDestroyed(holder: android.view.SurfaceHolder) {
        Log.d("VideoPlayScreen", "Surface已销毁")
        if (mediaPlayer.value?.isPlaying == true) {
            wasPlayingBeforePause.value = true
            mediaPlayer.value?.pause()
            isPlaying.value = false
        }
        // Cleared so that other code sees no surface is available.
        surfaceHolder.value = null
    }
}
