/*
 * Saves a chosen sex through the repository, resending the current nickname and avatar. On success
 * it copies the choice into the caller-owned state and closes the sex dialog.
 */
package com.example.hsy.page.Mine.Setting.Edit

import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// 更新性别的方法
suspend fun updateSex(
    apiRepository: ApiRepository,
    userNickname: MutableState<String>,
    selectedSex: MutableState<Int>,
    avatarUrlState: MutableState<String?>,
    userInfo: MutableState<UserInfo?>,
    userSex: MutableState<Int>,
    showSexDialog: MutableState<Boolean>
) {
    try {
        // An empty local nickname falls back to the loaded profile's, so an unfilled field does
        // not blank the name: local "" with profile "abc" sends "abc". The avatar fallback matches
        // updateNickname.
        apiRepository.updateUserInfo(
            nickname = userNickname.value.ifEmpty { userInfo.value?.nickname ?: "" },
            sex = selectedSex.value,
            avatar = avatarUrlState.value ?: userInfo.value?.avatar ?: ""
        ).let { result ->
            Log.d("EditScreen", "Update sex result: $result")
            // This is not awaited, so updateSex can return before these main-thread writes happen.
            // A refused update changes nothing and leaves the dialog open.
            if (result) GlobalScope.launch(Dispatchers.Main) {
                userSex.value = selectedSex.value
                // With no loaded profile, userInfo stays null.
                userInfo.value = userInfo.value?.copy(sex = selectedSex.value)
                showSexDialog.value = false
            }
        }
    } catch (e: Exception) {
        // Request failures are only logged, and the state is left untouched.
        Log.e("EditScreen", "Error updating sex: ${e.message}")
    }
}
