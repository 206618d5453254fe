/*
 * Draws the login screen in Compose, with a red header, a mode switch between SMS-code login and
 * password login, and a third-party login icon at the bottom. Text fields write into MutableState
 * holders created in LogInScreen. The login button checks those holders and starts smsLoginBlock
 * or passwordLoginBlock in the composition's coroutine scope, passing the holders themselves, not
 * copies of their values. SendCodeButton receives the same countdown and phone holders that a
 * polling loop watches, so the two cooperate only through shared state. Outside preview, a
 * SocialLoginReceiver holding the NavController is registered for a social-login broadcast while
 * the screen is composed, and wcLogin sends the authorization request.
 */
package com.example.hsy.page.Login

import android.content.Context
import android.content.IntentFilter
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.NavController
import com.example.hsy.R
import com.example.hsy.network.ApiRepository
import com.example.hsy.page.findActivity
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.AuthManager
import com.example.hsy.util.ColorUtils
import com.pelnelix.ventures.hongshanyan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Root login composable. controller may be null, as in the preview; every navigation call goes
 * through ?., so it then does nothing. The caller's modifier is applied to the outer Column.
 */
@Composable
fun LogInScreen(
    controller: NavController? = null,
    modifier: Modifier = Modifier
) {
    // 设置浅色背景的状态栏（深色图标）
    SetStatusBar_logIn()

    // Plain Context from the composition. It is used for toasts and broadcast registration, and is
    // handed to the send-code and login helpers.
    val context = LocalContext.current
    val view = LocalView.current // 用于检测预览模式
    // isInEditMode is true only when rendered by the layout preview tool. The receiver
    // registration below is skipped in that case.
    val isPreviewMode = view.isInEditMode
    // Read once and kept across recompositions by remember. Both login blocks receive this same
    // snapshot, not a fresh read at click time.
    val authData = remember { AuthManager.getAuthData(context) }
    // Coroutines launched from this scope are cancelled when LogInScreen leaves the composition.
    // That includes an in-flight login or code request.
    val coroutineScope = rememberCoroutineScope()
    // Remembered so that one repository instance is shared by SendCodeButton and both login paths
    // across recompositions.
    val authRepository = remember { ApiRepository() }

    // 注册微信登录状态接收器
    DisposableEffect(isPreviewMode) {
        // DisposableEffect's block must end with a dispose result. Both branches therefore produce
        // one: OnDisposeUnregister with the registered receiver, or OnDisposeNoOp in preview. The
        // effect is keyed on isPreviewMode, so registration happens once per composition unless
        // that flag changes.
        if (!isPreviewMode) {
            // Only broadcasts with this exact action string reach the receiver.
            val intentFilter = IntentFilter("com.example.hsy.ACTION_SOCIAL_LOGIN")
            // The receiver gets the NavController so it can act on navigation when a social-login
            // broadcast arrives.
            val receiver = SocialLoginReceiver(controller)
            // 注册接收器并指定导出级别
            ContextCompat.registerReceiver(
                context,
                receiver,
                intentFilter,
                ContextCompat.RECEIVER_VISIBLE_TO_INSTANT_APPS
            )

            // Paired with the registration above. The same receiver instance and context are
            // passed, so disposal refers to exactly what was registered.
            OnDisposeUnregister(context, receiver)
        } else {
            // In preview nothing was registered, so disposal has nothing to undo.
            OnDisposeNoOp()
        }
    }

    // These holders are kept as MutableState objects, not only as delegated vars. SendCodeButton
    // and the login blocks take the objects themselves, and they read and write the same values
    // this screen shows.
    val phoneState = remember { mutableStateOf("") }
    val codeState = remember { mutableStateOf("") }
    val passwordState = remember{ mutableStateOf("") }
    val isCountingDownState = remember { mutableStateOf(false) }
    // Starts at 60, but the countdown loop resets it to 60 each time counting starts. The initial
    // value only matters before the first start.
    val secondsLeftState = remember { mutableStateOf(60) } // 确保初始值是60
    // The delegated vars read and write the same holder objects as above. Changes made here and
    // changes made by helpers both trigger recomposition.
    var phone by phoneState
    var code by codeState
    var password by passwordState
    var isCountingDown by isCountingDownState
    var secondsLeft by secondsLeftState

    // 倒计时逻辑
    LaunchedEffect(Unit) {
        // Runs for the whole life of the composition because the effect key is Unit. While idle it
        // polls isCountingDown every 100 ms, so a start set from elsewhere is noticed within about
        // 0.1 s. The loop ends only when the composition cancels the effect.
        while (true) {
            // Nothing in this screen's own code sets isCountingDown to true. The holder passed to
            // SendCodeButton is the route by which counting is started.
            if (isCountingDown) {
                // 开始倒计时前确保值是60
                Log.d("LogInScreen", "倒计时开始: ${secondsLeft}秒")
                // Forces a full 60-second run each time counting starts, whatever value
                // secondsLeft was left at by an earlier run that was stopped early.
                secondsLeft = 60 // 确保重置为60

                // Checks both conditions each second. Clearing isCountingDown from outside stops
                // the run within one delay, leaving secondsLeft at its partial value. Example: 60
                // decrements spaced 1000 ms apart take it from 60 to 0 in about 60 s, then the
                // loop exits.
                while (secondsLeft > 0 && isCountingDown) {
                    delay(1000)
                    secondsLeft--
                    Log.d("LogInScreen", "倒计时更新: ${secondsLeft}秒")
                }
                // Clears the flag after either exit path, so the outer loop goes back to 100 ms
                // polling instead of restarting the countdown at once.
                isCountingDown = false
                Log.d("LogInScreen", "倒计时结束")
            } else {
                delay(100)
            }
        }
    }


    // Page background colour fills the whole screen behind the header and the form.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ColorUtils.hexToColor("#FCFCFC"))
    ) {
        // Box stacks its children. The close icon declared after the header Row is drawn on top of
        // the gradient.
        Box {
            // 顶部红色渐变区域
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
                        start = Offset(0f, 1f), // 起点 (x=0, y=1)
                        end = Offset(Float.POSITIVE_INFINITY, 0f), // 终点 (x=无限大, y=0)
                        tileMode = TileMode.Clamp
                    )
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){
                // Greeting text block, inset 28 dp from the left edge of the header.
                Column(
                    modifier = Modifier.padding(
                        start = 28.dp,
                    )
                ) {
                    Text(
                        text = "HELLO,",
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "欢迎使用",
                        modifier = Modifier.padding(bottom = 0.dp),
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The 60 dp height with bottom alignment puts the icon and the name on a shared
                // baseline next to the greeting.
                Row(
                    modifier = Modifier.height(60.dp).padding(start = 16.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    Image(
                        painter = painterResource(R.drawable.hsy_icon_log),
                        contentDescription = null,
                        modifier = Modifier
                            .width(36.dp) // 自定义宽度
                            .height(36.dp) // 自定义高度
                    )
                    Text(
                        text = "红山眼",
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // Top padding of 56 dp keeps the close icon below the status bar area, because the
            // header background is drawn from the very top.
            Row(modifier = Modifier.padding(start = 20.dp, top = 56.dp)) {
                Image(
                    painter = painterResource(R.drawable.close_log),
                    contentDescription = null,
                    modifier = Modifier
                        .width(16.dp) // 自定义宽度
                        .height(16.dp) // 自定义高度
                        .clickable {
                            // Leaves the login screen by popping the back stack. With a null
                            // controller, as in preview, the tap does nothing.
                            controller?.popBackStack()
                        }
                )
            }
        }
        // The negative offset moves the form up by 60 dp so that it overlaps the bottom of the
        // header. Offset does not change the measured size, so the whole column shifts up. The top
        // corners are clipped to 12 dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .offset(y = (-60).dp)
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
        ){
            Column(modifier = modifier.background(ColorUtils.hexToColor("#FCFCFC"))) {
                // 0 selects SMS login and 1 selects password login. rememberSaveable keeps the
                // chosen mode across configuration changes, while the phone, code and password
                // holders use plain remember and do not survive them.
                var loginMode by rememberSaveable { mutableStateOf(0) } // 0: 手机快速登录, 1: 密码登录

                // 登录方式切换按钮
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Tapping either half only changes loginMode. The recomposition then swaps the
                    // background drawables, the text colours and the fields shown below.
                    Box(
                        modifier = Modifier.clickable { loginMode = 0 }
                    ) {
                        Image(
                            painter = painterResource(
                                if (loginMode == 0) R.drawable.red_bg_login_selected
                                else R.drawable.red_bg_login
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .height(52.dp)
                                .width(153.dp)
                        )
                        Text(
                            text = "手机快速登录",
                            modifier = Modifier.align(Alignment.Center),
                            color = if (loginMode == 0) Color.White else Color.Red,
                            fontSize = 16.sp,
                        )
                    }

                    Box(
                        modifier = Modifier.clickable { loginMode = 1 }
                    ) {
                        Image(
                            painter = painterResource(
                                if (loginMode == 1) R.drawable.white_bg_login_selected
                                else R.drawable.white_bg_login
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .height(52.dp)
                                .width(153.dp)
                        )
                        Text(
                            text = "密码登录",
                            modifier = Modifier.align(Alignment.Center),
                            color = if (loginMode == 1) Color.White else Color.Red,
                            fontSize = 16.sp,
                        )
                    }
                }
                // Both modes bind the phone field to the same phoneState, so a number typed in one
                // mode is still there after switching. The code and password values are kept in
                // separate holders.
                if (loginMode == 0) {
                    // 手机快速登录模式
                    // 手机号输入框
                    Row (
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 32.dp),
                        horizontalArrangement = Arrangement.Center,//左右居中
                        verticalAlignment = Alignment.CenterVertically//上下居中
                    ) {
                        // Each keystroke replaces phone with the full new text. The +86 leading
                        // icon is only displayed and is not part of the stored value.
                        TextField(
                            value = phone,
                            onValueChange = { phone = it },
                            modifier = Modifier
                                .width(311.dp) // 你可以根据需要调整宽度
                                .height(56.dp),
                            placeholder = { Text("请输入手机号") },
                            leadingIcon = { Text("+86") },
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Phone
                            ),
                            singleLine = true,
                            shape = RoundedCornerShape(24.dp), // 圆角大小自定义
                            colors = TextFieldDefaults.colors(
                                // 关键颜色设置（使用ColorUtils转换十六进制）
                                focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"), // 获取焦点时颜色
                                unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"), // 未获取焦点时颜色
                                cursorColor = ColorUtils.hexToColor("#DED4D4"), // 光标颜色
                                focusedIndicatorColor = Color.Transparent, // 隐藏底部指示线
                                unfocusedIndicatorColor = Color.Transparent // 未选中隐藏指示线
                            )
                        )
                    }
                    Row (
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 36.dp),
                        horizontalArrangement = Arrangement.Center,//左右居中
                        verticalAlignment = Alignment.CenterVertically//上下居中
                    ) {
                        // The field holds only what is typed. The send-code control sits inside it
                        // as the trailing icon.
                        TextField(
                            value = code,
                            onValueChange = { code = it },
                            modifier = Modifier
                                .width(311.dp) // 你可以根据需要调整宽度
                                .height(56.dp),
                            placeholder = { Text("请输入验证码") },
                            leadingIcon = { Text("验证码") },
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number
                            ),
                            singleLine = true,
                            shape = RoundedCornerShape(24.dp), // 圆角大小自定义
                            colors = TextFieldDefaults.colors(
                                // 关键颜色设置（使用ColorUtils转换十六进制）
                                focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"), // 获取焦点时颜色
                                unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"), // 未获取焦点时颜色
                                focusedIndicatorColor = Color.Transparent, // 隐藏底部指示线
                                unfocusedIndicatorColor = Color.Transparent // 未选中隐藏指示线
                            ),
                            trailingIcon = {
                                // 验证码发送按钮
                                SendCodeButton(
                                    context = context,
                                    scope = coroutineScope,
                                    secondsLeftState = secondsLeftState,
                                    countingDownState = isCountingDownState,
                                    phoneNumberState = phoneState,
                                    apiRepository = authRepository
                                ).Content()

                            }
                        )
                    }

                } else {
                    // 密码登录模式
                    // 手机号输入框
                    Row (
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 32.dp),
                        horizontalArrangement = Arrangement.Center,//左右居中
                        verticalAlignment = Alignment.CenterVertically//上下居中
                    ) {
                        // Same phoneState as the SMS mode, but shown with a numeric keyboard
                        // instead of the phone keyboard.
                        TextField(
                            value = phone,
                            onValueChange = { phone = it },
                            modifier = Modifier
                                .width(311.dp) // 你可以根据需要调整宽度
                                .height(56.dp),
                            placeholder = { Text("请输入手机号") },
                            leadingIcon = { Text("+86") },
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number
                            ),
                            singleLine = true,
                            shape = RoundedCornerShape(24.dp), // 圆角大小自定义
                            colors = TextFieldDefaults.colors(
                                // 关键颜色设置（使用ColorUtils转换十六进制）
                                focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"), // 获取焦点时颜色
                                unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"), // 未获取焦点时颜色
                                cursorColor = ColorUtils.hexToColor("#DED4D4"), // 光标颜色
                                focusedIndicatorColor = Color.Transparent, // 隐藏底部指示线
                                unfocusedIndicatorColor = Color.Transparent // 未选中隐藏指示线
                            )
                        )
                    }
                    Row (
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 36.dp),
                        horizontalArrangement = Arrangement.Center,//左右居中
                        verticalAlignment = Alignment.CenterVertically//上下居中
                    ) {
                        // PasswordVisualTransformation only masks the display. The password holder
                        // keeps the plain text that passwordLoginBlock receives. The trailing
                        // Spacer reserves 16 dp at the end of the field.
                        TextField(
                            value = password,
                            onValueChange = { password = it },
                            modifier = Modifier
                                .width(311.dp) // 你可以根据需要调整宽度
                                .height(56.dp),
                            placeholder = { Text("请输入密码") },
                            leadingIcon = { Text("密码") },
                            trailingIcon = { Spacer(modifier = Modifier.width(16.dp)) },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                            singleLine = true,
                            shape = RoundedCornerShape(24.dp), // 圆角大小自定义
                            colors = TextFieldDefaults.colors(
                                // 关键颜色设置（使用ColorUtils转换十六进制）
                                focusedContainerColor = ColorUtils.hexToColor("#ECE8E8"), // 获取焦点时颜色
                                unfocusedContainerColor = ColorUtils.hexToColor("#ECE8E8"), // 未获取焦点时颜色
                                focusedIndicatorColor = Color.Transparent, // 隐藏底部指示线
                                unfocusedIndicatorColor = Color.Transparent // 未选中隐藏指示线
                            )
                        )
                    }
                    // Forgot-password link, indented 45 dp to line up roughly with the left edge
                    // of the centred 311 dp fields.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        // 添加忘记密码按钮
                        Text(
                            text = "忘记密码？",
                            color = Color.Red,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier
                                .padding(start = 45.dp)
                                .clickable(onClick = {
                                    controller?.navigate("forget_password")
                                })
                        )
                    }
                }

                // Vertical gap between the last input row and the login button.
                Spacer(modifier = Modifier.height(50.dp))

                // 登录按钮
                Button(
                    onClick = { if (loginMode == 0) {
                        // 手机快速登录验证
                        if (phone.isBlank()) {
                            // isBlank treats an empty string and an all-whitespace string alike,
                            // so "   " is rejected just like "". The checks run in order, and only
                            // the first missing value is reported.
                            Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show()

                        } else if (code.isBlank()) {
                            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show()

                        } else {
                            // 执行登录
                            coroutineScope.launch(Dispatchers.Main.immediate) {
                                // Main.immediate runs the coroutine at once when the click is
                                // already on the main thread, without waiting for a later
                                // dispatch. The holders are passed rather than their values, so
                                // the block reads phone and code as they are at that moment.
                                smsLoginBlock(
                                    context = context,
                                    authData = authData,
                                    navController = controller,
                                    apiRepository = authRepository,
                                    phoneNumberState = phoneState,
                                    codeNumberState = codeState
                                )
                            }
                        }
                    } else {
                        // 密码登录验证
                        if (phone.isBlank()) {
                            // Password mode uses the same phone check as SMS mode, then asks for
                            // the password instead of a code.
                            Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show()

                        } else if (password.isBlank()) {
                            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show()

                        } else {
                            // 执行登录
                            coroutineScope.launch(Dispatchers.Main.immediate) {
                                // Same launch pattern as the SMS path, with passwordState in place
                                // of codeState. The coroutine is cancelled if the screen leaves
                                // the composition before it finishes.
                                passwordLoginBlock(
                                    context = context,
                                    authData = authData,
                                    navController = controller,
                                    apiRepository = authRepository,
                                    phoneNumberState = phoneState,
                                    passwordState = passwordState
                                )
                            }
                        }
                    }
                              },
                    modifier = Modifier
                        .height(50.dp)
                        .width(311.dp)
                        .align(Alignment.CenterHorizontally), // 居中对齐
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ColorUtils.hexToColor("#FF4C4C"), // 按钮背景色（红色）
                        contentColor = Color.White // 内容颜色（白色）
                    )
                ){
                    // The button label is fixed. The button's action depends on loginMode when it
                    // is tapped.
                    Text("登录")
                }
                // Below this comes the third-party login divider: two empty Text elements sized 36
                // by 0.5 dp with a grey background act as hairlines on each side of the label.
                Spacer(modifier = Modifier.height(40.dp))

                // 第三方登录分割线
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,// 行内居中对齐
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 左侧分割线
                    Text(
                        text = "",
                        modifier = Modifier
                            .width(36.dp)// 自定义分割线宽度
                            .height(0.5f.dp) // 自定义分割线高度
                            .background(ColorUtils.hexToColor("#737373"))
                    )
                    // 第三方登录文本
                    Text(
                        text = "第三方登录",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = ColorUtils.hexToColor("#908E8E"), // 自定义文本颜色
                        fontSize = 10.sp // 自定义字体大小
                    )
                    // 右侧分割线
                    Text(
                        text = "",
                        modifier = Modifier
                            .width(36.dp)// 自定义分割线宽度
                            .height(0.5f.dp) // 自定义分割线高度
                            .background(ColorUtils.hexToColor("#737373"))
                    )
                }
                // Gap between the divider row and the third-party login icon.
                Spacer(modifier = Modifier.height(24.dp))
                // 微信登录图标
                Image(
                    painter = painterResource(R.drawable.wechat),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .width(40.dp)
                        .height(40.dp)
                        .clickable {
                            // 三方登录 - 点击时记录日志
                            Log.d("LogInScreen", "点击微信登录图标")
                            // wcLogin returns nothing to this screen. Any login outcome has to
                            // arrive some other way, such as the social-login broadcast registered
                            // above.
                            wcLogin(context)
                        }
                )
            }
        }
    }
}

/**
 * Sets dark status bar icons for this screen's light layout, and draws no UI of its own.
 */
@Composable
fun SetStatusBar_logIn() {
    val view = LocalView.current
    // Keyed on the view, so it runs once per view. It does not run again on recomposition.
    LaunchedEffect(view) {
        val context = view.context
        // findActivity may give null, for example when no Activity can be found from this context.
        // The safe calls then skip the change, and nothing happens.
        val activity = context.findActivity()
        activity?.window?.let { window ->
            WindowCompat.getInsetsController(window, view).apply {
                // A light status bar appearance means dark icons, which stay readable over light
                // content.
                isAppearanceLightStatusBars = true
            }
        }
    }
}

/**
 * Starts third-party authorization through the WeChat open SDK. The app id defaults to the
 * constant held by WXEntryActivity. It returns after sending the request and does not wait for the
 * user's answer.
 */
fun wcLogin(context: Context, appId: String = WXEntryActivity.WECHAT_APP_ID) {
    // The app id is logged on every call.
    Log.d("wcLogin", "开始微信登录，appId: $appId")

    // 获取微信API实例
    val api: IWXAPI = WXAPIFactory.createWXAPI(context, appId, true)

    // 注册应用到微信
    api.registerApp(appId)

    // 检查微信是否已安装
    if (!api.isWXAppInstalled) {
        // Without the client app there is nothing to send the request to, so the function shows a
        // toast and stops here.
        Log.d("wcLogin", "未安装微信")
        Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show()
        return
    }

    // 创建登录请求
    val req = SendAuth.Req().apply {
        // snsapi_userinfo asks for authorization that includes the user's profile information, not
        // just a silent login.
        scope = "snsapi_userinfo"
        // The state string is returned with the authorization response. Adding the current time in
        // milliseconds makes each request's state different, for example wx_login_ followed by a
        // 13-digit number.
        state = "wx_login_${System.currentTimeMillis()}"
    }

    // 发送请求
    val success = api.sendReq(req)
    // sendReq reports only whether the request was handed off, not whether the user approved it.
    Log.d("wcLogin", "微信登录请求发送结果: $success")
    if (!success) {
        // A false result means the request never left the app, so the user is asked to try again.
        Toast.makeText(context, "微信登录启动失败，请重试", Toast.LENGTH_SHORT).show()
    }
}




/**
 * Preview entry. No controller is passed, and edit mode skips the receiver, so the screen renders
 * without navigation or broadcasts.
 */
@Composable
@Preview
fun LogInScreenPreview() {
    // Wraps the screen in the app theme so the preview uses the app's Material styling.
    HsyTheme {
        LogInScreen()
    }
}
