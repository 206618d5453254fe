/*
 * Runs a password login. The request runs on the IO dispatcher. On success, the returned user id
 * and tokens, plus the current phone number, go into a copy of the given AuthData, which
 * AuthManager saves before the back stack pops to the mine destination. A null result only shows a
 * failure toast, and so does any thrown Exception.
 */
package com.example.hsy.page.Login

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.hsy.model.AuthData
import com.example.hsy.network.ApiRepository
import com.example.hsy.util.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun passwordLoginBlock(
    context: Context,
    authData: AuthData,
    navController: NavController?,
    apiRepository: ApiRepository,
    phoneNumberState: MutableState<String>,
    passwordState: MutableState<String>,
) {
    try {
        // Only the network call runs on IO. The toasts, saving and navigation that follow resume
        // on the caller's context.
        val result = withContext(Dispatchers.IO) {
            passwordLoginRequest(apiRepository, phoneNumberState, passwordState)
        }
        // A null UserData means the login was rejected, and no auth data is saved in that case.
        if (result != null) {
            // 登录成功
            Log.d("LogInScreen", "smsLogin result: $result")
            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show()

            // 保存认证数据
            val newAuthData = authData.copy(
                userId = result.userId,
                accessToken = result.accessToken,
                refreshToken = result.refreshToken,
                phoneNumber = phoneNumberValue(phoneNumberState)
            )
            AuthManager.saveAuthData(context, newAuthData)

            // 跳转到Mine页面
            navController?.popBackStack("mine", false)

        } else {
            // 登录失败
            Toast.makeText(context, "登录失败，请检查验证码是否正确", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Log.e("LogInScreen", "smsLogin error", e)
        Toast.makeText(context, "登录异常，请稍后重试", Toast.LENGTH_SHORT).show()
    }
}
