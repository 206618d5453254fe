package com.example.hsy.page.Login

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.hsy.network.ApiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resetPassword(
    context: Context,
    navController: NavController?,
    apiRepository: ApiRepository,
    phoneState: MutableState<String>,
    codeState: MutableState<String>,
    passwordState: MutableState<String>
) {
    try {
        // The request runs on the IO pool, but the Toasts below run on the caller's dispatcher, so
        // call this from the main thread.
        val response = withContext(Dispatchers.IO) {
            apiRepository.resetPassword(
                phone = phoneState.value,
                code = codeState.value,
                newPassword = passwordState.value
            )
        }

        if (response) {
            Toast.makeText(context, "重置密码成功", Toast.LENGTH_SHORT).show()
            // With a null controller, the screen stays open after a successful reset.
            navController?.popBackStack()
        } else {
            Toast.makeText(context, "重置密码失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "重置密码异常", Toast.LENGTH_SHORT).show()
    }
}
