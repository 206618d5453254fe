/*
 * Serves as the cleanup result of a Compose DisposableEffect: on dispose it stops and releases the
 * player held in the shared state, then sets that state to null.
 */
package com.example.hsy.page.Video.live

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
    private val exoPlayerState: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // 清理资源
        val currentPlayer = exoPlayerState.value
        if (currentPlayer != null) {
            try {
                // Only a playing player is stopped; release runs either way.
                if (currentPlayer.isPlaying) {
                    currentPlayer.stop()
                }
                currentPlayer.release()
                Log.d("LiveDetailScreen", "ExoPlayer 资源已释放")
            } catch (e: Exception) {
                // Errors are logged, not rethrown, so the state is still cleared below.
                Log.e("LiveDetailScreen", "清理 ExoPlayer 资源失败: ${e.message}", e)
            }
        }
        // 清空引用
        exoPlayerState.value = null
    }
}
