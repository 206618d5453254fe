/*
 * Draws the send-code part of a phone field: a gray divider, then a tappable label that requests
 * an SMS code and then shows a countdown. The caller owns all the state. secondsLeft,
 * isCountingDown and mobile are hoisted MutableStates, so this row reads them to render and writes
 * only isCountingDown; it never changes secondsLeft. The request runs on the IO dispatcher inside
 * the passed scope, and its result comes back to the main thread for state updates and toasts.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.hsy.network.ApiRepository
import com.example.hsy.util.ColorUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun SendCodeRow(
    context: Context,
    scope: CoroutineScope,
    secondsLeft: MutableState<Int>,
    isCountingDown: MutableState<Boolean>,
    mobile: MutableState<String>,
    apiRepository: ApiRepository
){
    Row(verticalAlignment = Alignment.Top){
        Text(
            text = "|",
            modifier = Modifier.padding(end = 12.dp),
            color = ColorUtils.hexToColor("#908E8E"),
            fontSize = 16.sp
        )
        // While counting, the label shows the remaining seconds, so 42 renders as "42秒"; otherwise
        // it shows the request prompt in red.
        val sendText = if (isCountingDown.value) "${secondsLeft.value}秒" else "获取验证码"
        val sendColor = if (isCountingDown.value) ColorUtils.hexToColor("#908E8E") else Color.Red
        Text(
            text = sendText,
            color = sendColor,
            fontSize = 16.sp,
            modifier = Modifier
                .padding(end = 16.dp)
                .clickable(enabled = !isCountingDown.value) {
                    // Catches a tap that arrives before recomposition has disabled the clickable.
                    if (isCountingDown.value) return@clickable
                    // A blank value covers both empty and whitespace-only input, and in that case
                    // no request is sent and the countdown stays off.
                    if (mobile.value.isBlank()) {
                        Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show()
                        return@clickable

                    }
                    // Set at the tap, so a second tap while the request runs sends nothing.
                    isCountingDown.value = true
                    // Main.immediate keeps state writes and toasts on the UI thread, and only the
                    // call itself moves to IO.
                    scope.launch(Dispatchers.Main.immediate) {
                        try {
                            val result =
                                withContext(Dispatchers.IO) {
                                    apiRepository.sendSmsCode(mobile.value, 3)
                                }
                            // Only a sent code keeps the countdown running.
                            isCountingDown.value = result == true
                            // The result is compared with true, so a null or false result is
                            // treated as a failure.
                            if (result == true) {
                                Log.d("LogInScreen", "sendSmsCode result: $result")
                                Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            // Any exception from the request lands here and ends the countdown.
                            isCountingDown.value = false
                            Log.e("LogInScreen", "sendSmsCode error", e)
                            Toast.makeText(context, "网络异常，发送失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
        )
    }
}
