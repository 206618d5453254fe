/*
 * Renders the send-code control next to the phone field and sends the SMS request. All state lives
 * in MutableState holders passed in by the caller, so the label, colour and clickability recompose
 * whenever countingDownState changes. The counter text reads secondsLeftState, which this class
 * never writes. A tap checks the phone number, marks the countdown as running, then calls
 * ApiRepository off the main thread, keeps or clears the flag from the outcome and shows a Toast
 * either way.
 */
package com.example.hsy.page.Login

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

/**
 * Holds no state of its own: everything shown or changed goes through the injected MutableState
 * objects, so their owner decides how long they live.
 */
class SendCodeButton(
    private val context: Context,
    private val scope: CoroutineScope,
    private val secondsLeftState: MutableState<Int>,
    private val countingDownState: MutableState<Boolean>,
    private val phoneNumberState: MutableState<String>,
    private val apiRepository: ApiRepository
) {

    @Composable
    fun Content() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A fixed grey bar drawn before the button text in the Row.
            Text(
                text = "|",
                modifier = Modifier.padding(end = 12.dp),
                color = ColorUtils.hexToColor("#908E8E"),
                fontSize = 16.sp
            )

            // Label and colour both follow countingDownState. For example, with the flag true and
            // 30 in secondsLeftState the text reads "30秒" in grey; with the flag false it reads
            // "获取验证码" in red.
            Text(
                text = if (isCountingDown(countingDownState)) "${getSecondsLeft(secondsLeftState)}秒" else "获取验证码",
                modifier = Modifier
                    .padding(end = 16.dp)
                    .clickable(enabled = !isCountingDown(countingDownState)) {
                        // clickable(enabled = false) already blocks taps while counting down, but
                        // this recheck covers a tap that lands before the disabled state has
                        // recomposed.
                        if (isCountingDown(countingDownState)) return@clickable
                        // A number that is empty or only spaces stops here with a prompt and
                        // leaves the countdown off.
                        if (getPhoneNumber(phoneNumberState).isBlank()) {
                            Toast.makeText(context, "请先输入手机号", Toast.LENGTH_SHORT).show()
                            return@clickable
                        }
                        // Set at the tap, so a second tap while the request runs sends nothing.
                        setCountingDown(countingDownState, true)
                        // Main.immediate keeps the state writes and Toasts on the main thread and
                        // starts without a dispatch when the click is already there; only the
                        // request itself moves to IO.
                        scope.launch(Dispatchers.Main.immediate) {
                            try {
                                val result = withContext(Dispatchers.IO) {
                                    // The phone number is read again inside the coroutine, so the
                                    // value sent is the one held at this moment.
                                    apiRepository.sendSmsCode(getPhoneNumber(phoneNumberState), 1)
                                }
                                // Only a sent code keeps the countdown running; a refused one
                                // lets the user ask again at once.
                                setCountingDown(countingDownState, result == true)
                                // Any result other than true, including a null one, counts as a
                                // failure.
                                if (result == true) {
                                    Log.d("LogInScreen", "sendSmsCode result: ${result}")
                                    Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                // An exception ends the countdown, so the user can retry.
                                setCountingDown(countingDownState, false)
                                Log.e("LogInScreen", "sendSmsCode error", e)
                                Toast.makeText(context, "网络异常，发送失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                color = if (isCountingDown(countingDownState)) ColorUtils.hexToColor("#908E8E") else Color.Red,
                fontSize = 16.sp
            )
        }
    }

}
