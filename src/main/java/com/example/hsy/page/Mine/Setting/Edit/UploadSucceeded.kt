/*
 * Records a successful image upload in two Compose states, then sends the new avatar URL with the
 * unchanged nickname and sex to the user-info update in a background IO coroutine, only logging
 * the outcome.
 */
package com.example.hsy.page.Mine.Setting.Edit

import android.util.Log

import androidx.compose.runtime.MutableState

import com.example.hsy.network.ApiRepository
import com.example.hsy.network.CommonResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun uploadSucceeded(
    uploadedImageUrl: MutableState<String?>,
    result: CommonResult<String>,
    avatarUrlState: MutableState<String?>,
    apiRepository: ApiRepository,
    userNickname: String,
    userSex: Int
) {
    uploadedImageUrl.value = result.data
    // 更新联网状态的 avatarUrlState 为上传成功后的 URL
    avatarUrlState.value = result.data
    Log.d("EditScreen", "Upload completed successfully, image URL updated")
    // GlobalScope is not tied to the caller's lifecycle, so the update keeps running, and its
    // result reaches only the log.
    GlobalScope.launch(Dispatchers.IO) {
        try {
            // If result.data is null, an empty avatar string is sent.
            val success = apiRepository.updateUserInfo(
                nickname = userNickname, // 保持昵称不变
                sex = userSex, // 保持性别不变
                avatar = result.data ?: "" // 更新头像 URL
            )
            Log.d("EditScreen", "Update user info result: $success")
        } catch (e: Exception) {
            Log.e("EditScreen", "Error updating user info: ${e.message}")
        }
    }
}
