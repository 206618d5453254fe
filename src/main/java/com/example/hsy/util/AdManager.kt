/*
 * Keeps splash-ad settings in the private "ad_prefs" SharedPreferences, reading and writing them
 * on the IO dispatcher. getSplashAdConfig builds a SplashAdConfig from the stored values, and
 * updateAdConfig writes the enabled flag and URL along with a timestamp. The enable and disable
 * helpers both go through updateAdConfig. Only incrementShowCount writes the show count, so
 * updating the config leaves the stored count unchanged.
 */
package com.example.hsy.util

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AdManager {
    private const val PREFS_NAME = "ad_prefs"
    private const val KEY_AD_ENABLED = "splash_ad_enabled"
    private const val KEY_AD_URL = "splash_ad_url"
    private const val KEY_SHOW_COUNT = "show_count"
    private const val KEY_LAST_UPDATE = "last_update_time"
    
    /**
     * 获取开屏广告配置
     */
    suspend fun getSplashAdConfig(context: Context): SplashAdConfig = withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        
        // With nothing stored, the ad counts as enabled and url is null; the skip delay is fixed
        // at 5 rather than read from storage.
        val enabled = prefs.getBoolean(KEY_AD_ENABLED, true)
        val url = prefs.getString(KEY_AD_URL, null)
        val showCount = prefs.getInt(KEY_SHOW_COUNT, 0)
        
        Log.d("AdManager", "获取广告配置: enabled=$enabled, url=$url, showCount=$showCount")
        
        SplashAdConfig(
            enabled = enabled,
            adUrl = url,
            skipButtonDelay = 5,
            showCount = showCount
        )
    }
    
    /**
     * 更新广告配置
     */
    suspend fun updateAdConfig(context: Context, config: SplashAdConfig) {
        withContext(Dispatchers.IO) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit {
                putBoolean(KEY_AD_ENABLED, config.enabled)
                putString(KEY_AD_URL, config.adUrl)
                putLong(KEY_LAST_UPDATE, System.currentTimeMillis())
            }
            Log.d("AdManager", "广告配置已更新: $config")
        }
    }
    
    /**
     * 增加广告展示次数
     */
    suspend fun incrementShowCount(context: Context) {
        withContext(Dispatchers.IO) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val currentCount = prefs.getInt(KEY_SHOW_COUNT, 0)
            // The count starts from 0 when nothing is stored, so the first call stores 1.
            prefs.edit { putInt(KEY_SHOW_COUNT, currentCount + 1) }
            Log.d("AdManager", "广告展示次数: ${currentCount + 1}")
        }
    }
    
    /**
     * 禁用广告
     */
    suspend fun disableSplashAd(context: Context) {
        updateAdConfig(context, SplashAdConfig(enabled = false))
    }
    
    /**
     * 启用广告
     */
    suspend fun enableSplashAd(context: Context, adUrl: String? = null) {
        // Passing no adUrl stores null, which SharedPreferences treats as removing any saved URL.
        updateAdConfig(context, SplashAdConfig(
            enabled = true,
            adUrl = adUrl
        ))
    }
}
