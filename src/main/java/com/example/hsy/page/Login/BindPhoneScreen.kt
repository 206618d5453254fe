/*
 * Compose screen that collects a mobile number and an SMS code, asks ApiRepository to send the
 * code, then calls bindMobileLogin with that number and code plus the wxCode and wxState read from
 * AuthManager when the screen opened. The four remembered states (mobile, smsCode, isCountingDown
 * and secondsLeft) are shared by the fields, the send link and the confirm button. isCountingDown
 * does two jobs: it disables the send link, and it is the key of the LaunchedEffect that runs the
 * 60-second countdown. A successful bind copies the returned tokens into the saved data, writes it
 * back through AuthManager and pops back to the "mine" destination.
 */
package com.example.hsy.page.Login

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.hsy.model.AuthData
import com.example.hsy.network.ApiRepository
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.AuthManager
import com.example.hsy.util.ColorUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Lets the user bind a phone number. navController may be null, as in the preview, and every
 * navigation call uses ?. on it, so with null the back button and the final pop do nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BindPhoneScreen(
    navController: NavController? = null,
    modifier: Modifier = Modifier
) {
    // Toasts and AuthManager use this context. The saved data is read once, below, and is not read
    // again while the screen stays composed.
    val context = LocalContext.current
    // The scope belongs to this composition, so send and bind coroutines started here are
    // cancelled when the screen leaves composition. Code after a suspended request, such as the
    // toast or the save, then never runs.
    val scope = rememberCoroutineScope()
    // Remembered so that one repository instance serves every recomposition instead of a new one
    // each time.
    val repository = remember { ApiRepository() }
    
    // 获取授权数据（只读取，不修改）
    val authData = remember { AuthManager.getAuthData(context) }
    
    // 打印 authData 的实例地址，验证是否同一个实例
    LaunchedEffect(authData) {
        // The key is the remembered authData, which does not change, so this log runs once when
        // the screen enters composition.
        Log.d("BindPhoneScreen", "AuthData instance: ${System.identityHashCode(authData)}")
    }
    
    // 输入框状态
    var mobile by remember { mutableStateOf("") }
    // Beyond the blank check at confirm, the code is not checked here and is sent as typed.
    var smsCode by remember { mutableStateOf("") }
    
    // 验证码倒计时状态
    var isCountingDown by remember { mutableStateOf(false) }
    // Only shown while isCountingDown is true, and reset to 60 each time a countdown starts, so
    // its starting value here is never displayed.
    var secondsLeft by remember { mutableStateOf(60) }
    
    // 倒计时逻辑
    LaunchedEffect(isCountingDown) {
        // Any change of the key cancels and restarts this effect. When the flag becomes true, it
        // sets 60 and takes one off after each one-second delay, so the label reads 60秒, 59秒, …
        // and the flag is cleared after about 60 seconds. Clearing the flag restarts the effect
        // with false, and that run does nothing.
        if (isCountingDown) {
            secondsLeft = 60
            while (secondsLeft > 0) {
                delay(1000)
                secondsLeft--
            }
            isCountingDown = false
        }
    }
    
    // The top bar holds only a white back button with no content, and the title is empty.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                },
                navigationIcon = {
                    Button(
                        onClick = { navController?.popBackStack() },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ColorUtils.hexToColor("#FFFFFF"),
                            contentColor = ColorUtils.hexToColor("#000000")
                        )
                    ) {
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.White
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White)
        ){
            // This is the same caller-supplied modifier as the outer column's, so any modifier
            // passed in applies to both columns.
            Column(
                modifier = modifier
                    .background(ColorUtils.hexToColor("#FCFCFC"))
            ) {
                //手机号输入框
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 64.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Takes any text with no length or format limit, and the raw string is what
                    // gets sent.
                    TextField(
                        value = mobile,
                        onValueChange = { mobile = it },
                        modifier = Modifier
                            .width(311.dp)
                            .height(50.dp),
                        label = {},
                        leadingIcon = {},
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            cursorColor = ColorUtils.hexToColor("#DED4D4"),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        ),
                        singleLine = true
                    )
                }
                //验证码输入框+发送按钮
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 36.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextField(
                        value = smsCode,
                        onValueChange = { smsCode = it },
                        modifier = Modifier
                            .width(311.dp)
                            .height(50.dp),
                        label = {},
                        leadingIcon = {},
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        ),
                        singleLine = true,
                        trailingIcon = {
                            Row {
                                // Divider drawn between the typed code and the send link.
                                Text(
                                    text = "|",
                                    modifier = Modifier.padding(end = 12.dp),
                                    color = ColorUtils.hexToColor("#908E8E"),
                                    fontSize = 16.sp
                                )
                                // Shows the seconds left while counting, e.g. "15秒" with 15 left,
                                // and otherwise the link text. The same flag turns the colour grey
                                // and turns off clickable.
                                Text(
                                    text = if (isCountingDown) "${secondsLeft}秒" else "获取验证码",
                                    modifier = Modifier
                                        .padding(end = 16.dp)
                                        .clickable(enabled = !isCountingDown) {
                                            // Checks the flag again inside the handler, as well as
                                            // through enabled, so that a tap arriving while the
                                            // flag is already set sends nothing.
                                            if (isCountingDown) return@clickable
                                            
                                            // The flag is not set on this path, so a blank number
                                            // starts no countdown and the link stays active.
                                            if (mobile.isBlank()) {
                                                Toast.makeText(context, "请先输入手机号", Toast.LENGTH_SHORT).show()
                                                return@clickable
                                            }
                                            
                                            // Set at the tap, so a second tap while the request
                                            // runs sends nothing.
                                            isCountingDown = true
                                            scope.launch {
                                                // The second argument is the same value 5 that the
                                                // bind call below passes as scene.
                                                val result = repository.sendSmsCode(mobile, 5)
                                                // Only true means sent. The countdown runs on only
                                                // after a send succeeds, so a failed send leaves the
                                                // link usable for a retry.
                                                if (result == true) {
                                                    // The flag is already true from the tap, so this
                                                    // does not change the effect key and does not
                                                    // restart the countdown. The 60 seconds are counted
                                                    // from the tap, not from the response.
                                                    isCountingDown = true
                                                    Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
                                                } else {
                                                    // Setting false changes the effect key, which
                                                    // cancels the running countdown mid-loop.
                                                    // secondsLeft keeps whatever value it had reached,
                                                    // but the next start resets it to 60.
                                                    isCountingDown = false
                                                    Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                        },
                                    color = if (isCountingDown) ColorUtils.hexToColor("#908E8E") else Color.Red,
                                    fontSize = 16.sp
                                )
                            }
                        }
                    )
                }
                // Fixed gap between the code row and the confirm button.
                Spacer(modifier = Modifier.height(77.dp))
                //确定按钮
                Button(
                    onClick = {
                        // 验证输入
                        if (mobile.isBlank() || smsCode.isBlank()) {
                            // Both fields are required. As in the send-code check,
                            // whitespace-only input counts as empty.
                            Toast.makeText(context, "请填写手机号和验证码", Toast.LENGTH_SHORT).show()
                            // Leaves only the onClick lambda, so no request is launched.
                            return@Button
                        }
                        
                        // 调用绑定登录接口
                        scope.launch {
                            // A missing wxCode or wxState is sent as an empty string, so the
                            // request is still made and its outcome depends on the server.
                            val wxCode = authData.wxCode ?: ""
                            val wxState = authData.wxState ?: ""
                            
                            // A null result counts as failure. A non-null result carries the
                            // tokens, ids and openid used below.
                            val result = repository.bindMobileLogin(
                                mobile = mobile,
                                smsCode = smsCode,
                                scene = 5,
                                socialType = 32,
                                code = wxCode,
                                state = wxState
                            )
                            
                            if (result != null) {
                                // 打印保存的登录凭证
                                Log.d("BindPhoneScreen", "绑定成功，保存登录凭证")
                                // Only the userId is logged; the tokens are not.
                                Log.d("BindPhoneScreen", "userId: ${result.userId}")
                                
                                // 保存登录凭证到 AuthManager
                                val updatedAuthData = authData.copy(
                                    accessToken = result.accessToken,
                                    refreshToken = result.refreshToken,
                                    userId = result.userId,
                                    openid = result.openid,
                                    phoneNumber = mobile,  // 保存绑定的手机号
                                    responseCode = "0"
                                )
                                // The copy keeps every other field of the data read when the
                                // screen opened, including wxCode and wxState. It replaces the
                                // tokens, userId, openid and phoneNumber, and sets responseCode to
                                // "0".
                                AuthManager.saveAuthData(context, updatedAuthData)
                                
                                // After this, the pop goes back to the "mine" destination and
                                // keeps it on the stack, because inclusive is false. If "mine" is
                                // not on the back stack, popBackStack pops nothing.
                                Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show()
                                // 返回到我的页面
                                navController?.popBackStack("mine", false)
                            } else {
                                // Both fields keep their text, so the user can retry at once. A
                                // new code is not requested automatically.
                                Toast.makeText(context, "绑定失败，请重试", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    modifier = Modifier
                        .height(42.dp)
                        .width(260.dp)
                        .align(Alignment.CenterHorizontally),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#C61E1E"),
                        contentColor = Color.White
                    )
                ) {
                    // The button is the only place the bind request starts.
                    Text(text = "确定", fontSize = 16.sp)
                }
            }
        }
    }
}

/**
 * Design-time preview of the screen.
 */
@Preview(showBackground = true)
@Composable
fun BindPhoneScreenPreview() {
    HsyTheme {
        // Called with no navController, so navigation in the preview does nothing. AuthManager is
        // still asked for data with the preview's context.
        BindPhoneScreen()
    }
}
