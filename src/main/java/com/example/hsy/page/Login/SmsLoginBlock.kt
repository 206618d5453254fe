/*
 * Runs an SMS-code login with the same flow as the password login. An SmsLoginRequest built from
 * the phone and code states makes the call on the IO dispatcher. A non-null result has its user id
 * and tokens copied into the given AuthData, which AuthManager saves before the back stack pops to
 * mine.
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

internal suspend fun smsLoginBlock(
    context: Context,
    authData: AuthData,
    navController: NavController?,
    apiRepository: ApiRepository,
    phoneNumberState: MutableState<String>,
    codeNumberState: MutableState<String>
) {
    try {
            // Only the request runs on IO. The toasts and navigation after it resume on the
            // caller's context.
            val result = withContext(Dispatchers.IO) {
                SmsLoginRequest(apiRepository, phoneNumberState, codeNumberState).smsLogin()
            }
            // A null result means the code was rejected. Nothing is saved, and the user stays on
            // this screen.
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
            // Any exception from the request or from saving lands here and only shows a toast.
            // Success steps already done, such as the success toast, are not undone.
            Log.e("LogInScreen", "smsLogin error", e)
            Toast.makeText(context, "登录异常，请稍后重试", Toast.LENGTH_SHORT).show()
        }
}
