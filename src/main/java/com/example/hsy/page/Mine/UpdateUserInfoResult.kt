/*
 * Sends nickname, sex and the result's URL to the server, suspending until done, and logs the
 * outcome.
 */
package com.example.hsy.page.Mine

import android.util.Log

import com.example.hsy.network.ApiRepository
import com.example.hsy.network.CommonResult

suspend fun updateUserInfoResult(
    repository: ApiRepository,
    userNickname: String,
    userSex: Int,
    result: CommonResult<String>
) {
    try {
        // Null data becomes an empty string, and failures are logged but not rethrown.
        val updateResult = repository.updateUserInfo(userNickname, userSex, result.data ?: "")
        Log.d("MineScreen", "Update user info result: $updateResult")
    } catch (e: Exception) {
        Log.e("MineScreen", "Error updating user info: ${e.message}")
    }
}
