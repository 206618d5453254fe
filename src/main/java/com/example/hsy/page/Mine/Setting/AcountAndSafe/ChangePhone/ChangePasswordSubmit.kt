/*
 * Sends a password change request through ApiRepository on the IO dispatcher and reports the
 * outcome with a short Toast. Call it from a coroutine whose context can touch the UI, because
 * withContext returns to that context before the Toasts and popBackStack run. Only a true result
 * pops the back stack; a false result or a thrown Exception leaves the screen as it is.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.example.hsy.network.ApiRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行密码更改的挂起函数。
 * 此函数在 IO 线程上通过后端仓库提交新的密码，
 * 并以 Toast 提示结果，成功时导航回上一个屏幕。
 *
 * @param context 用于显示 Toast（短暂的提示信息）。
 * @param navController 用于在成功更改后导航返回。
 * @param apiRepository 用于与后端 API 仓库通信的实例。
 * @param passwordAgainState 确认后的新密码。
 * @param codeState 验证码。
 */
internal suspend fun changePasswordSubmit(
    context: Context,
    navController: NavController?,
    apiRepository: ApiRepository,
    passwordAgainState: MutableState<String>,
    codeState: MutableState<String>,

    ) {

        try {
            // Only the repository call moves to Dispatchers.IO, and its Boolean result comes back
            // to the caller's context.
            val result = withContext(Dispatchers.IO) {
                // The state values are read when this block runs, so the request carries the text
                // as it stands at that moment.
                apiRepository.changePassword(passwordAgainState.value, codeState.value)
            }
            // A false result shows the failure Toast and does not navigate.
            if (result) {
                Log.d("ChangePasswordScreen", "changePhone result: $result")
                // 修改成功处理逻辑
                Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show()
                // 返回上一页
                navController?.popBackStack()
            } else {

                // 修改失败处理逻辑
                Toast.makeText(context, "密码修改失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any Exception from the request is logged and shown to the user as a network failure.
            Log.e("ChangePasswordScreen", "changePhone error", e)
            // 网络或其他异常处理
            Toast.makeText(context, "网络异常，更改失败", Toast.LENGTH_SHORT).show()
        }
    }
