/*
 * Saves a new nickname through the repository, resending the current sex and avatar. On success it
 * copies the name into the caller-owned state and closes the dialog.
 */
package com.example.hsy.page.Mine.Setting.Edit

import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// 更新昵称的方法
suspend fun updateNickname(
    apiRepository: ApiRepository,
    newNickname: MutableState<String>,
    userSex: MutableState<Int>,
    avatarUrlState: MutableState<String?>,
    userInfo: MutableState<UserInfo?>,
    userNickname: MutableState<String>,
    showNicknameDialog: MutableState<Boolean>
) {
    try {
        // Sex is resent from userSex, so it stays unchanged. The avatar is the newly chosen URL if
        // there is one, else the loaded profile's, else an empty string.
        apiRepository.updateUserInfo(
            nickname = newNickname.value,
            sex = userSex.value,
            avatar = avatarUrlState.value ?: userInfo.value?.avatar ?: ""
        ).let { result ->
            Log.d("EditScreen", "Update nickname result: $result")
            // This is not awaited, so updateNickname can return before these main-thread writes
            // happen. A refused update changes nothing and leaves the dialog open.
            if (result) GlobalScope.launch(Dispatchers.Main) {
                userNickname.value = newNickname.value
                // With no loaded profile, userInfo stays null and only userNickname changes.
                userInfo.value = userInfo.value?.copy(nickname = newNickname.value)
                showNicknameDialog.value = false
            }
        }
    } catch (e: Exception) {
        // Request failures are logged and swallowed, so callers see a normal return.
        Log.e("EditScreen", "Error updating nickname: ${e.message}")
    }
}
