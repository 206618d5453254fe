/*
 * Shows a password reset form and sends the entered phone number, verification code and new
 * password to ApiRepository.resetPassword. ForgetPasswordScreen keeps all form and countdown state
 * in remembered MutableState objects. It hands the phone, countdown and seconds states to
 * CountdownRowContent, and the phone, code and new-password states to the top-level resetPassword
 * function. A LaunchedEffect loop runs while the screen is composed and counts seconds down from
 * 60 whenever isCountingDown is true. The reset button checks the inputs in a fixed order and
 * shows a Toast for the first failure; only when every check passes does it launch resetPassword,
 * which calls the repository off the main thread and pops the back stack on success.
 */
package com.example.hsy.page.Login

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.sharp.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.hsy.R
import com.example.hsy.network.ApiRepository
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * controller may be null, as in the preview; then the close icon and a successful reset do not
 * navigate.
 */
@Composable
fun ForgetPasswordScreen(controller: NavController? = null,modifier: Modifier = Modifier) {
    // Captured during composition because the click lambdas are not composable and cannot read
    // LocalContext themselves, yet Toast.makeText needs a Context.
    val context = LocalContext.current
    // The scope is tied to this composable's place in the composition, so a reset call still
    // running is cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // remember keeps one repository instance across recompositions. It is created again when the
    // screen re-enters composition or the activity is recreated, because remember does not survive
    // configuration changes.
    val apiRepository = remember { ApiRepository() }

    // 输入框状态
    val phoneState = remember { mutableStateOf("") }
    // Each of these fields is kept both as a MutableState object and as a delegated var. The
    // delegate is for reading and writing here. The object itself is passed to CountdownRowContent
    // and resetPassword, so they read the value current at the moment they use it rather than a
    // copy taken at recomposition.
    var phone by phoneState
    val newPasswordState = remember { mutableStateOf("") }
    var newPassword by newPasswordState
    // confirmPassword has no separate State object because only the validation in this composable
    // reads it.
    var confirmPassword by remember { mutableStateOf("") }
    val verificationCodeState = remember { mutableStateOf("") }
    var verificationCode by verificationCodeState

    // UI 状态
    var isPasswordVisible by remember { mutableStateOf(false) }
    var isPasswordAgainVisible by remember { mutableStateOf(false) }
    // isCountingDown and seconds are shared between the countdown loop below and
    // CountdownRowContent. Within this composable only the loop writes them, and isCountingDown
    // can become true only through the State handed to CountdownRowContent.
    val isCountingDownState = remember { mutableStateOf(false) }
    var isCountingDown by isCountingDownState
    // 60 is shown before any countdown has run, and the loop resets to it each time a countdown
    // begins.
    val secondsState = remember { mutableStateOf(60) }
    var seconds by secondsState

    // 倒计时
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this loop once per entry into composition and cancels it on
        // leaving. The endless loop ends only through that cancellation, which takes effect at one
        // of the delay calls.
        while (true) {
            // While idle the outer loop polls every 100 ms, so a countdown starts up to about 100
            // ms after isCountingDown turns true.
            if (isCountingDown) {
                Log.d("LogInScreen", "倒计时开始: ${seconds}秒")
                // Resetting here means every countdown starts from 60, even if an earlier one
                // stopped partway or ran down to 0.
                seconds = 60
                // Starting at 60, each pass waits 1000 ms and then decrements, giving 59, 58 and
                // so on down to 0 after about 60 seconds. If isCountingDown is cleared elsewhere,
                // the pass finishes its current wait and decrement before the condition is checked
                // again.
                while (seconds > 0 && isCountingDown) {
                    delay(1000)
                    seconds--
                    Log.d("LogInScreen", "倒计时更新: ${seconds}秒")
                }
                // Clearing the flag ends this round and returns the outer loop to polling, so a
                // new countdown needs isCountingDown set to true again. seconds keeps the value it
                // reached, which is 0 after a full run.
                isCountingDown = false
                Log.d("LogInScreen", "倒计时结束")
            } else {
                delay(100)
            }
        }
    }

    // 主界面
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ColorUtils.hexToColor("#FCFCFC"))
    ) {
        // 顶部渐变区域
        Box(modifier = Modifier) {
            // 渐变背景区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(245.dp)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color.Red,
                                ColorUtils.hexToColor("#F1B4B4")
                            ),
                            start = Offset(0f, 1f),
                            end = Offset(Float.POSITIVE_INFINITY, 0f),
                            tileMode = TileMode.Clamp
                        )
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // 欢迎文字区域
                Column(
                    modifier = Modifier
                        .padding(start = 28.dp)
                ) {
                    Text(
                        text = "HELLO,",
                        color = Color.White,
                        fontSize = 24.sp, // 24px -> 24.sp
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "欢迎使用",
                        modifier = Modifier
                            .padding(bottom = 0.dp),
                        color = Color.White,
                        fontSize = 24.sp, // 24px -> 24.sp
                        fontWeight = FontWeight.Bold
                    )
                }

                // 图标与名称
                Row(modifier =Modifier
                    .height(60.dp)
                    .padding(start = 16.dp),verticalAlignment = Alignment.Bottom  ){
                    Image(
                        painter = painterResource(id = R.drawable.hsy_icon_log),
                        contentDescription = null,
                        modifier = Modifier
                            .width(36.dp)
                            .height(36.dp)
                    )
                    Text(
                        text = "红山眼",
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color.White,
                        fontSize = 24.sp, // 24px -> 24.sp
                        fontWeight = FontWeight.Bold)
                }
            }

            // 关闭按钮
            Row(
                modifier = Modifier
                    .padding(start = 20.dp, top = 56.dp)
            ) {
                // The close row is the Box's second child, so it is drawn on top of the 245 dp
                // gradient header, 20 dp from its left edge and 56 dp from its top.
                Image(
                    painter = painterResource(id = R.drawable.close_log),
                    contentDescription = null,
                    modifier = Modifier
                        .width(16.dp)
                        .height(16.dp)
                        .clickable {
                            // Returns to the previous destination. With a null controller the tap
                            // does nothing.
                            controller?.popBackStack()
                        }
                )
            }
        }

        // offset shifts the form up 60 dp so that its top edge overlaps the bottom of the 245 dp
        // header. offset moves drawing only, so the space this Column takes in the outer Column is
        // unchanged. The clip rounds only the top two corners, at 12 dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .offset(y = (-60).dp)
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
        ){
            // This #FCFCFC background covers the gradient inside the clipped area, so the overlap
            // shows as a sheet with rounded top corners.
            Column(
                modifier = modifier
                    .background(ColorUtils.hexToColor("#FCFCFC"))
            ) {
                // 标题行
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp, top = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "忘记密码",
                        color = ColorUtils.hexToColor("#333333"),
                        fontSize = 24.sp, // 24px -> 24.sp
                        fontWeight = FontWeight.Bold
                    )
                }

                // 描述文字
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp, top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "验证码发送到您的手机。请输入验证码并创建新密码。",
                        color = ColorUtils.hexToColor("#595959"),
                        fontSize = 12.sp // 12px -> 12.sp
                    )
                }

                // 手机号行
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // KeyboardType.Phone only chooses the soft keyboard layout; any text can still
                    // be entered. The reset button checks only that the phone field is not blank.
                    TextField(
                        value = phone,
                        onValueChange = { phone = it },
                        modifier = Modifier
                            .width(311.dp)
                            .height(56.dp),
                        placeholder = { Text("手机号") },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Sharp.Menu,
                                contentDescription = "手机号",
                                tint = Color(0xFF666666)
                            )
                        },
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            cursorColor = ColorUtils.hexToColor("#DED4D4"),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                }

                // 设置密码行
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 36.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextField(
                        value = newPassword,
                        onValueChange = { newPassword = it },
                        modifier = Modifier
                            .width(311.dp)
                            .height(56.dp),
                        placeholder = { Text("请设置密码") },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Filled.Lock,
                                contentDescription = "设置密码",
                                tint = Color(0xFF666666)
                            )
                        },
                        trailingIcon = {
                            Image(
                                painter = painterResource(
                                    if (isPasswordVisible) R.drawable.eye_close_login else R.drawable.eye_open_login
                                ),
                                contentDescription = "切换密码可见性",
                                modifier = Modifier
                                    .width(20.dp)
                                    .height(20.dp)
                                    .clickable {
                                        isPasswordVisible = !isPasswordVisible
                                    }
                            )
                        },
                        visualTransformation = if (isPasswordVisible) PasswordVisualTransformation() else VisualTransformation.None,
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                }

                // 确认密码行
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 36.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // Feeds the equality check in the reset button. The eye icon toggles
                    // isPasswordAgainVisible, and the text stays masked while that flag is false.
                    TextField(
                        value = confirmPassword,
                        onValueChange = { confirmPassword = it },
                        modifier = Modifier
                            .width(311.dp)
                            .height(56.dp),
                        placeholder = { Text("请设置密码") },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Filled.Lock,
                                contentDescription = "设置密码",
                                tint = Color(0xFF666666)
                            )
                        },
                        trailingIcon = {
                            Image(
                                painter = painterResource(
                                    if (isPasswordAgainVisible) R.drawable.eye_open_login else R.drawable.eye_close_login
                                ),
                                contentDescription = "切换密码可见性",
                                modifier = Modifier
                                    .width(20.dp)
                                    .height(20.dp)
                                    .clickable {
                                        isPasswordAgainVisible = !isPasswordAgainVisible
                                    }
                            )
                        },
                        visualTransformation = if (isPasswordAgainVisible) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                        singleLine = true,
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                }

                // 验证码行
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 36.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // CountdownRowContent reads seconds and isCountingDown itself, so it
                    // recomposes on every countdown tick.
                    TextField(
                        value = verificationCode,
                        onValueChange = { verificationCode = it },
                        modifier = Modifier
                            .width(311.dp)
                            .height(56.dp),
                        placeholder = { Text("验证码") },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Filled.Lock,
                                contentDescription = "验证码",
                                tint = Color(0xFF666666)
                            )
                        },
                        trailingIcon = {
                            CountdownRowContent(
                                context,
                                coroutineScope,
                                secondsState,
                                isCountingDownState,
                                phoneState,
                                apiRepository
                            )
                        },
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                }

                // 重置密码按钮
                Spacer(modifier = Modifier.height(46.dp))
                // The checks run in this order and stop at the first failure with a short Toast,
                // so a user with several problems sees one message per tap. The verification code
                // is checked last, after the passwords have been found to match.
                Button(
                    onClick = {

                        // 表单验证
                        if (phone.isBlank()) {
                            Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (newPassword.isBlank()) {
                            Toast.makeText(context, "请设置密码", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (confirmPassword.isBlank()) {
                            Toast.makeText(context, "请再次确认密码", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (newPassword.length < 6) {
                            // length counts every character, spaces included. For example, "abc12"
                            // (5 characters) fails here. Six spaces never reach this check,
                            // because isBlank above treats whitespace-only text as empty.
                            Toast.makeText(context, "密码长度不能少于6位", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (confirmPassword.length < 6) {
                            // Once newPassword has at least 6 characters, a shorter confirmation
                            // could never match it. This check only gives that case its own
                            // message before the mismatch check.
                            Toast.makeText(context, "确认密码长度不能少于6位", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (newPassword != confirmPassword) {
                            // The comparison is exact and case-sensitive, so "abc123" and "ABC123"
                            // are reported as different.
                            Toast.makeText(context, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (verificationCode.isBlank()) {
                            // Blank covers both empty and whitespace-only input. The code's format
                            // and length are not checked before it is sent.
                            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show()
                            return@Button
                        }

                        // 调用重置密码API
                        coroutineScope.launch(Dispatchers.Main.immediate) {
                            // Main.immediate runs this block at once on the main thread inside the
                            // click. Every tap that passes validation launches its own call.
                            resetPassword(
                                context = context,
                                navController = controller,
                                apiRepository = apiRepository,
                                phoneState = phoneState,
                                codeState = verificationCodeState,
                                passwordState = newPasswordState
                            )
                        }
                    },
                    modifier = Modifier
                        .height(50.dp)
                        .width(311.dp)
                        .align(Alignment.CenterHorizontally),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#FF4C4C"),
                        contentColor = Color.White
                    )
                ) {
                    Text(text = "重置密码", color = Color.White, fontSize = 16.sp)
                }
            }
        }
    }
}

/**
 * Sends the phone, code and password to the repository and reports the outcome with a Toast. The
 * caller has to run on the main thread, as the button's launch does, because the Toasts and
 * popBackStack run on the caller's dispatcher after withContext returns. The State values are read
 * inside the IO block, so the request carries whatever the fields hold when that block runs.
 */
suspend fun resetPassword(
    context: Context,
    navController: NavController?,
    apiRepository: ApiRepository,
    phoneState: MutableState<String>,
    codeState: MutableState<String>,
    passwordState: MutableState<String>
) {
    try {
        // withContext suspends this coroutine until the repository call on the IO dispatcher
        // returns. It then resumes on the caller's dispatcher with the Boolean result.
        val response = withContext(Dispatchers.IO) {
            apiRepository.resetPassword(
                mobile = phoneState.value,
                code = codeState.value,
                password = passwordState.value
            )
        }

        // true shows a confirmation Toast and then pops the screen. false leaves the form and its
        // contents in place, so the user can correct the code or phone and tap again.
        if (response) {
            Toast.makeText(context, "重置密码成功", Toast.LENGTH_SHORT).show()
            navController?.popBackStack()
        } else {
            Toast.makeText(context, "重置密码失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        // Any exception from the repository call, rethrown here by withContext, ends in this
        // generic Toast. The exception is neither logged nor rethrown, and the screen stays open.
        Toast.makeText(context, "重置密码异常", Toast.LENGTH_SHORT).show()
    }
}

// Preview
@Preview(showBackground = true)
@Composable
fun ForgetPasswordScreenPreview() {
    // Renders the screen inside the app theme with no NavController, so neither the close icon nor
    // a successful reset navigates.
    HsyTheme {
        ForgetPasswordScreen()
    }
}
