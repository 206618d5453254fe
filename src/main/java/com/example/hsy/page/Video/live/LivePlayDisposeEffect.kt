/*
 * Releases the live player when its Compose effect is disposed: it frees the ExoPlayer held in
 * shared state, clears that state and forces portrait orientation.
 */
package com.example.hsy.page.Video.live

import android.content.Context
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.example.hsy.page.findActivity

class LivePlayDisposeEffect(
    private val context: Context,
    private val exoPlayerState: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayerState.value?.let { player ->
            try {
                // Only a playing player is stopped, and any exception is logged rather than
                // thrown, so the state is still cleared and the orientation still reset.
                if (player.isPlaying) player.stop()
                player.release()
                Log.d("LivePlayScreen", "ExoPlayer 资源已释放")
            } catch (e: Exception) {
                Log.e("LivePlayScreen", "清理 ExoPlayer 资源失败: ${e.message}", e)
            }
        }
        exoPlayerState.value = null
        // If no activity is found, the orientation is left as it is.
        context.findActivity()?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Log.d("LivePlayScreen", "页面销毁，恢复默认屏幕方向")
    }
}
