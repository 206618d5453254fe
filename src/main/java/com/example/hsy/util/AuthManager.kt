/*
 * Wraps AuthData's SharedPreferences load, save and clear calls in one object that takes a
 * Context. Each getter goes through getAuthData, so AuthData is rebuilt from storage on every call
 * and no copy is cached. A value written by saveAuthData therefore shows up on the next read.
 */
package com.example.hsy.util

import android.content.Context
import com.example.hsy.model.AuthData

/**
 * 认证管理工具类
 * 用于方便地获取和管理用户认证数据
 */
object AuthManager {
    /**
     * 获取当前的认证数据
     */
    fun getAuthData(context: Context): AuthData {
        return AuthData.fromSharedPreferences(context)
    }

    /**
     * 保存认证数据
     */
    fun saveAuthData(context: Context, authData: AuthData) {
        authData.saveToSharedPreferences(context)
    }

    /**
     * 清除所有认证数据（用于登出）
     */
    fun clearAuthData(context: Context) {
        // Clearing is called on a new default AuthData, so no stored data has to be loaded first.
        AuthData().clearSharedPreferences(context)
    }

    /**
     * 检查用户是否已登录
     */
    fun isLoggedIn(context: Context): Boolean {
        return getAuthData(context).isLoggedIn()
    }

    /**
     * 获取用户ID
     */
    fun getUserId(context: Context): Int {
        return getAuthData(context).userId
    }

    /**
     * 获取Access Token
     */
    fun getAccessToken(context: Context): String? {
        return getAuthData(context).accessToken
    }

    /**
     * 获取Refresh Token
     */
    fun getRefreshToken(context: Context): String? {
        return getAuthData(context).refreshToken
    }

    /**
     * 获取微信授权信息
     */
    fun getWeChatData(context: Context): Pair<String?, String?> {
        val authData = getAuthData(context)
        return authData.wxCode to authData.wxState
    }
}
