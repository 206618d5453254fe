/*
 * Draws a grey separator and a tappable label that asks the repository to send an SMS code to the
 * entered phone number. The caller owns all four states. isCountingDown switches the label between
 * the prompt and "N秒" and disables the click. secondsLeft is only read here, so the caller must
 * count it down and clear isCountingDown when it ends. A tap sets isCountingDown first, runs the
 * request on the IO dispatcher, and then keeps the countdown only if the result is true.
 */
package com.example.hsy.page.Login

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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

// 辅助组件：分隔符与获取验证码按钮
@Composable
internal fun CountdownRowContent(
    context: Context,
    scope: CoroutineScope,
    secondsLeft: MutableState<Int>,
    isCountingDown: MutableState<Boolean>,
    phone: MutableState<String>,
    repository: ApiRepository
) {
    Row(verticalAlignment = Alignment.Top) {
        Text("|", modifier = Modifier.padding(end = 12.dp), color = ColorUtils.hexToColor("#908E8E"), fontSize = 16.sp)
        // 读取 secondsLeft，建立快照依赖
        val countdownNow = secondsLeft.value
        // With secondsLeft at 60 the label reads "60秒".
        val countdownText = if (isCountingDown.value) "${secondsLeft.value}秒" else "获取验证码"
        val countdownColor = if (isCountingDown.value) ColorUtils.hexToColor("#908E8E") else Color.Red
        val countdownEnabled = !isCountingDown.value
        // 用 remember 缓存 onClick 的 lambda，key 为 context 和 scope
        val onCountdownClick = remember(context, scope) {
            {
                // Checked again at tap time, because the cached lambda reads the states' current
                // values rather than those of the composition that built it.
                if (!isCountingDown.value) {
                    // Blank also covers whitespace-only input, and in that case nothing is sent
                    // and isCountingDown stays false.
                    if (phone.value.isBlank()) {
                        Toast.makeText(context, "请先输入手机号", Toast.LENGTH_SHORT).show()
                    } else {
                        // Set at the tap, so a second tap while the request runs sends nothing.
                        isCountingDown.value = true
                        // Main.immediate keeps the state writes and toasts on the main thread, and
                        // only the network call moves to IO.
                        scope.launch(Dispatchers.Main.immediate) {
                            try {
                                // phone.value is read when the IO block runs, not captured at the
                                // tap.
                                val result = withContext(Dispatchers.IO) { repository.sendSmsCode(phone.value, 4) }
                                // 只有发送成功才继续倒计时
                                isCountingDown.value = result == true
                                // Any result other than true, including false, counts as a failed
                                // send.
                                if (result == true) {
                                    Log.d("LogInScreen", "sendSmsCode result: $result")
                                    Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                // An exception ends the countdown, so the button is enabled
                                // again for a retry.
                                isCountingDown.value = false
                                Log.e("LogInScreen", "sendSmsCode error", e)
                                Toast.makeText(context, "网络异常，发送失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }

        Text(
            text = countdownText,
            modifier = Modifier.padding(end = 16.dp).clickable(enabled = countdownEnabled, onClick = onCountdownClick),
            color = countdownColor,
            fontSize = 16.sp
        )
    }
}
