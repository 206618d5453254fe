/*
 * Applies a successful upload by writing the returned URL into two Compose states, logging and
 * showing a toast, then saving the URL with nickname and sex in the background. States change at
 * once on the caller's thread, while the server update runs later on the IO dispatcher and its
 * outcome is only logged.
 */
package com.example.hsy.page.Mine

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.hsy.network.ApiRepository
import com.example.hsy.network.CommonResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun onUploadSuccess(
    uploadedImageUrl: MutableState<String?>,
    result: CommonResult<String>,
    avatarUrlState: MutableState<String?>,
    context: Context,
    repository: ApiRepository,
    userNickname: String,
    userSex: Int
) {
    // Both states receive the same value, so null data sets both to null.
    uploadedImageUrl.value = result.data

    avatarUrlState.value = result.data
    Log.d("MineScreen", "Upload completed successfully, image URL updated")

    Toast.makeText(context, "   更改图片成功", Toast.LENGTH_SHORT).show()

    // Persist the new avatar URL on the server in the background
    GlobalScope.launch(Dispatchers.IO) {
        try {
            val updateResult = repository.updateUserInfo(
                userNickname,
                userSex,
                result.data ?: ""
            )
            Log.d("MineScreen", "Update user info result: $updateResult")
        } catch (e: Exception) {
            // Exceptions end here, so the UI keeps the new URL even if saving fails.
            Log.e("MineScreen", "Error updating user info: ${e.message}")
        }
    }


}
