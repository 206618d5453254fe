/*
 * Holds one login session (response code, user id, openid, access and refresh tokens, expiry text,
 * wxCode, wxState, phone number and avatar URL) as an immutable value and mirrors it into the
 * private "auth" SharedPreferences file. saveToSharedPreferences writes every field,
 * fromSharedPreferences rebuilds an instance from the file, and clearSharedPreferences removes the
 * same keys, so all three depend on one shared key set in the companion. isLoggedIn judges the
 * session by the access token alone.
 */
package com.example.hsy.model

import android.content.Context
import android.content.SharedPreferences

/**
 * The constructor defaults (null strings, userId -1) are the same fallbacks fromSharedPreferences
 * uses, so loading from an empty file yields an instance equal to AuthData().
 */
data class AuthData(
    val responseCode: String? = null,
    val userId: Int = -1,
    val openid: String? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresTime: String? = null,
    val wxCode: String? = null,
    val wxState: String? = null,
    val phoneNumber: String? = null,
    val avatarUrl: String? = null
) {
    // 保存到 SharedPreferences
    fun saveToSharedPreferences(context: Context) {
        // The outer apply is Kotlin's scope function running on the Editor; on Android, putString
        // with a null value removes that key rather than storing null.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().apply {
            putString(KEY_RESPONSE_CODE, responseCode)
            putInt(KEY_USER_ID, userId)
            putString(KEY_OPENID, openid)
            putString(KEY_ACCESS_TOKEN, accessToken)
            putString(KEY_REFRESH_TOKEN, refreshToken)
            putString(KEY_EXPIRES_TIME, expiresTime)
            putString(KEY_WX_CODE, wxCode)
            putString(KEY_WX_STATE, wxState)
            putString(KEY_PHONE_NUMBER, phoneNumber)
            putString(KEY_AVATAR_URL, avatarUrl)
            // Editor.apply updates the in-memory preferences at once and writes to disk
            // asynchronously, with no success result, so a read right after saving already sees
            // the new values.
            apply()
        }
    }

    // 清除本地存储
    fun clearSharedPreferences(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().apply {
            remove(KEY_RESPONSE_CODE)
            // Once userId is removed, a later load falls back to -1, matching the default for an
            // absent id.
            remove(KEY_USER_ID)
            remove(KEY_OPENID)
            remove(KEY_ACCESS_TOKEN)
            remove(KEY_REFRESH_TOKEN)
            remove(KEY_EXPIRES_TIME)
            remove(KEY_WX_CODE)
            remove(KEY_WX_STATE)
            remove(KEY_PHONE_NUMBER)
            remove(KEY_AVATAR_URL)
            apply()
        }
    }

    // 判断是否已登录
    fun isLoggedIn(): Boolean = !accessToken.isNullOrEmpty()

    companion object {
        private const val PREF_NAME = "auth"
        private const val KEY_RESPONSE_CODE = "responseCode"
        private const val KEY_USER_ID = "userId"
        private const val KEY_OPENID = "openid"
        private const val KEY_ACCESS_TOKEN = "accessToken"
        private const val KEY_REFRESH_TOKEN = "refreshToken"
        private const val KEY_EXPIRES_TIME = "expiresTime"
        // Keys mix camelCase and snake_case; renaming any of these strings leaves values saved
        // under the old name unread by load and untouched by clear.
        private const val KEY_WX_CODE = "wx_code"
        private const val KEY_WX_STATE = "wx_state"
        private const val KEY_PHONE_NUMBER = "phone_number"
        private const val KEY_AVATAR_URL = "avatar_url"

        // 从 SharedPreferences 加载
        fun fromSharedPreferences(context: Context): AuthData {
            // Goes through the companion helper, so loading reads the same file name and mode that
            // save and clear write.
            val prefs = getSharedPreferences(context)
            return AuthData(
                responseCode = prefs.getString(KEY_RESPONSE_CODE, null),
                userId = prefs.getInt(KEY_USER_ID, -1),
                openid = prefs.getString(KEY_OPENID, null),
                accessToken = prefs.getString(KEY_ACCESS_TOKEN, null),
                refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null),
                expiresTime = prefs.getString(KEY_EXPIRES_TIME, null),
                wxCode = prefs.getString(KEY_WX_CODE, null),
                wxState = prefs.getString(KEY_WX_STATE, null),
                phoneNumber = prefs.getString(KEY_PHONE_NUMBER, null),
                avatarUrl = prefs.getString(KEY_AVATAR_URL, null)
            )
        }

        // Exposes the same "auth" preferences, so other code can read these keys directly or
        // listen for changes without building an AuthData.
        fun getSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
    }
}
