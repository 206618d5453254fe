/*
 * Tears down a shared MediaPlayer when a Compose effect is disposed. It stops the player if it is
 * playing, releases it, and then clears both the player and surface state holders.
 */
package com.example.hsy.page.Video

import android.media.MediaPlayer
import android.util.Log
import android.view.SurfaceHolder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * MediaPlayer清理类
 */
class PlayerDisposable(
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val surfaceHolder: MutableState<SurfaceHolder?>
) : DisposableEffectResult {
    override fun dispose() {
        // 清理MediaPlayer资源
        mediaPlayer.value?.let {
            // Failures are only logged, so the state holders below are still cleared.
            try {
                if (it.isPlaying) {
                    it.stop()
                }
                it.release()
            } catch (e: Exception) {
                Log.e("VideoPlayScreen", "清理播放器资源失败: ${e.message}", e)
            }
        }
        mediaPlayer.value = null
        // 清理Surface引用
        surfaceHolder.value = null
    }
}
