/*
 * Shows a divider and a tappable text that asks the repository to send an SMS code to the current
 * mobile value. The caller owns both state holders. isCountingDown picks the label, the color and
 * whether the text is enabled. secondsLeft is only read here for the label, so whatever counts it
 * down lives elsewhere. A tap sets isCountingDown before launching the request, and only a failed
 * or thrown request sets it back to false; a successful one leaves it true.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
fun ChangePhoneRowContent(
    scope: CoroutineScope,
    context: Context,
    secondsLeft: MutableState<Int>,
    isCountingDown: MutableState<Boolean>,
    apiRepository: ApiRepository,
    mobile: MutableState<String>
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // "|" 符号
        Text(
            text = "|",
            fontSize = 16.sp,
            modifier = Modifier.padding(end = 12.dp),
            color = ColorUtils.hexToColor("#908E8E"),
        )

        // 获取验证码文字
        // 逻辑：倒计时中 -> 显示秒数和“秒”；否则 -> 显示“获取验证码”
        val buttonText = if (isCountingDown.value) {
            "${secondsLeft.value}秒"
        } else {
            "获取验证码"
        }

        // 颜色逻辑：倒计时中 -> 灰色；否则 -> 红色
        val buttonColor = if (isCountingDown.value) {
            ColorUtils.hexToColor("#908E8E") // 灰色
        } else {
            Color.Red // 红色
        }

        // This disables clickable while the countdown runs, and the check inside the handler
        // repeats it for a tap that arrives before recomposition applies the new flag.
        val isEnabled = !isCountingDown.value

        Text(
            text = buttonText,
            fontSize = 16.sp,
            color = buttonColor,
            modifier = Modifier
                .padding(end = 16.dp)
                .clickable(enabled = isEnabled) {
                    if (isCountingDown.value) return@clickable // 双重保险

                    // Set at the tap, so a second tap while the request runs sends nothing.
                    isCountingDown.value = true
                    // Main.immediate starts the coroutine at once when already on the main thread,
                    // and the state writes and toasts after withContext run back on the main
                    // thread.
                    scope.launch(Dispatchers.Main.immediate) {
                        try {
                            // Only the network call moves to the IO dispatcher, and mobile.value
                            // is read there when the request starts.
                            val result = withContext(Dispatchers.IO) {
                                apiRepository.sendSmsCode(mobile.value, 2)
                            }
                            // Only a sent code keeps the countdown running; false, null or a
                            // thrown exception enables the button again.
                            isCountingDown.value = result == true
                            if (result == true) {
                                Log.d("LogInScreen", "sendSmsCode result: $result")
                                Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            // This covers exceptions thrown before result is assigned, so the text
                            // becomes tappable again after a network error.
                            isCountingDown.value = false
                            Log.e("LogInScreen", "sendSmsCode error", e)
                            Toast.makeText(context, "网络异常，发送失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                }
        )
    }
}
