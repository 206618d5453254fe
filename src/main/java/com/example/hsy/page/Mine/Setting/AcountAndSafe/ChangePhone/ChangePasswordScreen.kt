/*
 * Renders a password-reset form: a phone field with a send-code button, a code field, a
 * new-password field with a show/hide toggle, and a confirm button. Each field value lives in a
 * remembered MutableState that its text field writes and the button handlers read. Sending a code
 * checks the phone format, sets the isCounting flag and calls ApiRepository.sendMessage. A
 * LaunchedEffect loop watches that flag and drives the sixty-second countdown shown on the button.
 * Confirming sends phone, code and new password through ApiRepository.modifyPassword; on success
 * it pops this screen and starts MainActivity in a cleared task.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.hsy.page.MainActivity
import com.example.hsy.R
import com.example.hsy.model.LogInInfo
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.ApiResult
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because CenterAlignedTopAppBar is an experimental Material3 API. The
 * NavController is nullable so the preview can build the screen without navigation; each
 * navigation call goes through ?. and does nothing when it is null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangePasswordScreen(navController: NavController? = null,modifier: Modifier = Modifier
) {
    // 获取当前上下文和协程作用域
    val context = LocalContext.current
    // The scope belongs to this composable, so the network coroutines launched from the buttons
    // are cancelled if the screen leaves composition, and their Toasts then never show.
    val coroutineScope = rememberCoroutineScope()
    // 创建网络请求仓库实例
    val apiRepository = remember { ApiRepository() }

    // 输入框状态定义
    val phoneNumber = remember { mutableStateOf("") }    // 手机号
    val verifyCode = remember { mutableStateOf("") }     // 验证码
    val newPassword = remember { mutableStateOf("") }    // 新密码
    val confirmPassword = remember { mutableStateOf("") }

    // Starts false, so the new password is masked until the eye icon is first tapped.
    val newPasswordVisibility = remember { mutableStateOf(false) }
    val allInputsValid = remember { mutableStateOf(false) }
    // Shared by the send-code handler, the countdown loop and the button. The handler sets it, the
    // loop picks it up within about 100 ms and clears it at zero, and the button reads it both to
    // disable itself and to pick its label.
    val isCounting = remember { mutableStateOf(false) }
    // Seconds left. The loop resets it to 60 each time a countdown starts, so it reads 0 between
    // runs once a countdown has finished.
    val countdown = remember { mutableStateOf(60) }

    // 倒计时效果
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it starts once and is not restarted by recomposition. It runs until
        // the screen leaves composition, which cancels it at its next delay.
        while (true) {
            if (isCounting.value) {
                // Logs the value from the previous run, because the reset to 60 comes just after
                // this line.
                Log.d("LogInScreen", "倒计时开始: ${countdown.value}秒")
                // 开始倒计时
                countdown.value = 60
                // 倒计时循环
                while (countdown.value > 0 && isCounting.value) {
                    // If isCounting is cleared, as the Error branch does, the loop notices only
                    // after this delay, up to one second later. Example: starting at 60, sixty
                    // one-second passes bring the count to 0, and the button is enabled again
                    // about a minute after the tap.
                    delay(1000)
                    countdown.value--
                    Log.d("LogInScreen", "倒计时更新: ${countdown.value}秒")
                }
                // 倒计时结束后解锁按钮
                isCounting.value = false
                Log.d("LogInScreen", "倒计时结束")
            } else {
                // Idle polling keeps the effect alive. A tap is seen on the next pass, so after a
                // finished run the label can read 0 for up to 100 ms before the reset to 60.
                delay(100) // 未在倒计时时每100ms检查一次
            }
        }
    }


    //元素展示
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.Transparent, // 背景设为透明以便渐变显示
                ),
                title = {
                    Text(
                        style = MaterialTheme.typography.titleLarge,
                        text = "修改密码",
                        fontWeight = FontWeight.Bold,  // 设置字体加粗
                        color = Color(0xff393d48),
                        modifier = Modifier.wrapContentHeight(Alignment.CenterVertically) // 垂直居中
                    )
                },
                navigationIcon = {
                    // 返回按钮
                    IconButton(onClick = {
                        navController?.popBackStack() // 返回上一页
                    }) {
                        // The 32 dp white rounded tile gives the back arrow its own background
                        // against the gradient top bar.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .background(Color.White, shape = RoundedCornerShape(12.dp)), // 背景
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.back_icon), // 返回箭头图标
                                contentDescription = "返回",
                                tint = Color.Unspecified, // 保持图标原有颜色
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                },
                modifier = Modifier.background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            ColorUtils.hexToColor("#F6E1E1"),
                            ColorUtils.hexToColor("#F5F5F5")
                        ),
                        start = Offset(0f, 0f),
                        end = Offset(0f, Float.POSITIVE_INFINITY)
                    )
                )
            )
        }
    ) { paddingValues ->
        // 主内容区域 - 使用 paddingValues
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues) // 应用内边距，避免被 TopAppBar 遮挡
                .padding(horizontal = 16.dp, vertical = 50.dp)
                .padding(bottom=130.dp)
                .background(Color.White, shape = RoundedCornerShape(12.dp))
                .border(
                    width = 1.dp,
                    color = Color(0xffffffff),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(16.dp)
        )
        {
            // The Column pads before it draws its background, so the white card is inset 16 dp on
            // each side, 50 dp at the top and 180 dp at the bottom (50 + 130). The last
            // padding(16.dp) then spaces the fields inside the card.
            Text(
                text = "手机号",
                fontSize = 14.sp,
                color = Color.Gray,
                modifier = Modifier.padding(bottom = 4.dp, start = 4.dp)
            )
            // 手机输入框
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color =  Color(0xFFB52626),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),

                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // +86 is only a visual prefix. The number that is validated and sent is
                    // phoneNumber.value, without it.
                    Text(
                        text = "+86",
                        fontSize = 14.sp,
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                    // Takes any text, with no digit or length filter. The format is checked only
                    // when the send-code button is tapped.
                    TextField(
                        value = phoneNumber.value,
                        onValueChange = { phoneNumber.value = it },
                        placeholder = { Text("请输入手机号") },
                        colors = TextFieldDefaults.colors(
                            unfocusedContainerColor = Color.Transparent,
                            focusedContainerColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent
                        ),
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // 验证码输入框
            Text(
                text = "验证码",
                fontSize = 14.sp,
                color = Color.Gray,
                modifier = Modifier
                    .padding(bottom = 4.dp, start = 4.dp, top = 16.dp)
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color =  Color(0xFFB52626),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The code is stored exactly as typed. It is checked only for being non-blank
                    // when the form is submitted.
                    TextField(
                        value = verifyCode.value,
                        onValueChange = { verifyCode.value = it },
                        placeholder = { Text("请输入验证码") },
                        colors = TextFieldDefaults.colors(
                            unfocusedContainerColor = Color.Transparent,
                            focusedContainerColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent
                        ),
                        modifier = Modifier.weight(1f)
                    )
                    // The regex needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine
                    // more digits. Example: 13912345678 passes, 12912345678 fails on its second
                    // digit, and 1391234567 fails on length.
                    Button(
                        onClick = {
                            // 开始倒计时逻辑
                            if (phoneNumber.value.isBlank() || !phoneNumber.value.matches(Regex("^1[3-9]\\d{9}$"))) {
                                Toast.makeText(context, "请输入有效手机号", Toast.LENGTH_SHORT).show()
                                // This returns from the onClick lambda only. Nothing is sent and
                                // isCounting stays false, so the button stays enabled.
                                return@Button
                            }
                            // Set at the tap, so a second tap while the request runs sends nothing.
                            isCounting.value = true
                            // 发送验证码
                            coroutineScope.launch {
                                // The countdown runs on only after a Success result. An Error or
                                // Loading result enables the button again, so the user can retry
                                // at once.
                                when (val result = apiRepository.sendMessage(context, 3, phoneNumber.value)) {
                                    is ApiResult.Success -> {
                                        // 验证码发送成功，开始倒计时
                                        isCounting.value = true
                                        // Writing true again does not restart a running countdown,
                                        // because the loop resets to 60 only when it begins a new
                                        // run.
                                        Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show()
                                    }
                                    is ApiResult.Error -> {
                                        // Clearing the flag re-enables the button and restores its
                                        // label at once, even though the loop stops only at its
                                        // next one-second tick.
                                        isCounting.value = false
                                        Toast.makeText(context, "验证码发送失败: ${result.message}", Toast.LENGTH_SHORT).show()
                                    }
                                    is ApiResult.Loading -> {
                                        isCounting.value = false
                                        // 显示加载状态
                                        Toast.makeText(context, "发送中...", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        },
                        enabled = !isCounting.value, // 倒计时期间禁用按钮
                        modifier = Modifier.height(40.dp)
                    ) {
                        // Both states are read here, so each decrement recomposes the label.
                        // Example: with 45 seconds left it reads 45秒后重试.
                        Text(
                            text = if (isCounting.value) "${countdown.value}秒后重试" else "获取验证码",
                            fontSize = 12.sp
                        )
                    }
                }
            }
            // 新密码输入框
            Text(
                text = "新密码",
                fontSize = 14.sp,
                color = Color.Gray,
                modifier = Modifier
                    .padding(bottom = 4.dp, start = 4.dp, top = 16.dp)
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color =  Color(0xFFB52626),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The transformation changes only what is displayed. newPassword.value keeps
                    // the plain text that is sent to modifyPassword.
                    TextField(
                        value = newPassword.value,
                        onValueChange = { newPassword.value = it },
                        placeholder = { Text("请输入新密码") },
                        visualTransformation = if (newPasswordVisibility.value) VisualTransformation.None else PasswordVisualTransformation(),
                        colors = TextFieldDefaults.colors(
                            unfocusedContainerColor = Color.Transparent,
                            focusedContainerColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent
                        ),
                        modifier = Modifier.weight(1f)
                    )
                    // One flag drives both the masking of the field above and the icon choice
                    // below.
                    IconButton(
                        onClick = { newPasswordVisibility.value = !newPasswordVisibility.value}
                    ) {
                        // Shows ic_visibility while the text is visible and ic_visibility_off
                        // while it is masked.
                        Icon(
                            painter = painterResource(id = if (newPasswordVisibility.value) R.drawable.ic_visibility else R.drawable.ic_visibility_off),
                            contentDescription = "Toggle password visibility",
                            tint = Color(0xFF666666)
                        )
                    }
                }
            }
            // 确认更改按钮
            Button(
                onClick = {
                    // 修改密码逻辑
                    if (phoneNumber.value.isBlank() || verifyCode.value.isBlank() ||
                        newPassword.value.isBlank()) {
                        // The button's enabled state looks only at newPassword, so this check is
                        // what stops a submit with an empty phone or code. The phone format is not
                        // checked again here.
                        Toast.makeText(context, "请填写完整信息", Toast.LENGTH_SHORT).show()
                        return@Button
                    }

                    // 调用修改密码API
                    coroutineScope.launch {
                        // The phone number fills the account field of LogInInfo, alongside the
                        // typed code and new password.
                        when (val result = apiRepository.modifyPassword(context,
                            LogInInfo(account = phoneNumber.value, password = newPassword.value,verifyCode=verifyCode.value)))

                        {
                            is ApiResult.Success -> {
                                // 修改成功逻辑
                                Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show()
                                // The screen is popped first. The activity start below then
                                // replaces the whole task, so Back cannot return to this form.
                                navController?.popBackStack()

                                // 启动主Activity
                                val intent =
                                    Intent(context, MainActivity::class.java).apply {
                                        // CLEAR_TASK takes effect only together with NEW_TASK. The
                                        // pair finishes every activity in the current task before
                                        // MainActivity starts.
                                        flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    }
                                context.startActivity(intent)
                            }
                            is ApiResult.Error -> {
                                // On failure every field keeps its typed value so the user can
                                // correct it and resubmit. isCounting is not touched, so a running
                                // countdown carries on.
                                Toast.makeText(
                                    context,
                                    "修改失败: ${result.message} ",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            is ApiResult.Loading -> {
                                // 显示加载状态
                                Toast.makeText(context, "发送中...", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                },
                enabled = newPassword.value.isNotBlank(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                ColorUtils.hexToColor("#943434"),
                                ColorUtils.hexToColor("#5D0B0B")
                            ),
                            start = Offset(0f, 0f),
                            end = Offset(600f, 0f)
                        )
                    ),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent
                )
            ) {
                // The container is transparent so the gradient background shows through, and clip
                // runs before background so the gradient gets the rounded corners. The gradient
                // runs horizontally over the first 600 px; on a wider button the area past that
                // shows the end colour.
                Text(text = "确认更改", fontSize = 16.sp)
            }

        }
    }


}

// 预览
@Preview(
    showBackground = true,
    name = "修改密码页面预览",
    widthDp = 360,
    heightDp = 640
)
/**
 * Renders the screen in a 360 by 640 dp frame with no NavController, so the back button does
 * nothing in the preview.
 */
@Composable
fun ChangePasswordScreenPreview() {
    HsyTheme {
        ChangePasswordScreen()
    }
}
