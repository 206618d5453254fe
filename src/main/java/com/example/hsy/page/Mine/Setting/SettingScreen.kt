/*
 * Renders a settings page with three parts: a top bar whose cancel button pops the back stack, a
 * card of two rows that navigate to editing and account routes, and a red logout row. Tapping
 * logout only sets a remembered flag. While that flag is true, a dialog is shown, and confirming
 * it calls the logout API on the IO dispatcher, then shows a toast, clears stored auth data and
 * pops back to the "mine" route. With a null controller, as in the preview, every navigation step
 * is skipped, but the dialog and the logout call still run.
 */
package com.example.hsy.page.Mine.Setting

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.hsy.R
import com.example.hsy.network.ApiRepository
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.AuthManager
import com.example.hsy.util.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingScreen(controller: NavController? = null, modifier: Modifier = Modifier) {
    // Captured during composition and used later inside the coroutine for the toasts and for
    // clearing auth data.
    val context = LocalContext.current
    // The scope belongs to this composable, so a logout still in flight is cancelled if the screen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // remember keeps a single ApiRepository across recompositions instead of building a new one
    // each time the body runs.
    val apiRepository = remember { ApiRepository() }
    // Drives the dialog below. Plain remember keeps it across recompositions but not across
    // configuration changes.
    val showLogoutDialog = remember { mutableStateOf(false) }
    // These labels double as keys: the click handler compares them by string equality, so changing
    // a label here needs the same change in the comparisons.
    val listData = listOf("编辑资料", "账户与安全")
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {},
                navigationIcon = {
                    Button(
                        onClick = {
                            controller?.popBackStack()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent,
                            contentColor = ColorUtils.hexToColor("#000000")),
                        content = {
                            Text("取消", fontWeight = FontWeight.Bold)
                        })
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.Transparent),
                modifier = Modifier.background(Brush.linearGradient(
                        colors = listOf(
                            ColorUtils.hexToColor("#F6E1E1"), ColorUtils.hexToColor("#F5F5F5")
                        ),
                        start = Offset(0f, 0f),
                        end = Offset(0f, Float.POSITIVE_INFINITY),
                        tileMode = TileMode.Clamp
                    )))
        }, content = {
            Column(
                Modifier
                    .fillMaxSize()
                    .background(ColorUtils.hexToColor("#F5F5F5"))) {
                // padding(it) applies the Scaffold's inner padding so the card starts below the
                // top bar. The 1dp spacing leaves gaps where the grey outer background shows
                // through as dividers between the white rows.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(it)
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                    .clip(RoundedCornerShape(12.dp)),
                    verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    listData.forEach { data ->
                        val onRowClick = remember(data, controller) {
                            {
                                // The labels are distinct, so at most one of the two checks
                                // matches. A label that matches neither check makes the row do
                                // nothing.
                                if (data == "编辑资料" && controller != null) {
                                    controller.navigate("EditScreen")
                                }
                                if (data == "账户与安全" && controller != null) {
                                    controller.navigate("AccountAndSafeScreen")
                                }
                            }
                        }
                        // background comes before padding, so the white fills the full row width.
                        // clickable comes after padding, so the touch area is inset by the 16dp on
                        // each side.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp)
                                .background(Color.White)
                                .padding(horizontal = 16.dp)
                                .clickable(onClick = onRowClick),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(text = data, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            // The weighted spacer takes all the leftover width, pushing the arrow
                            // icon to the trailing edge.
                            Spacer(Modifier.weight(1f))
                            Image(
                                painter = painterResource(id = R.drawable.backleft),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }


                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 80.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    verticalArrangement = Arrangement.spacedBy(1.dp)
                ) {
                    // Clicking only opens the confirmation dialog; no request is sent until the
                    // user confirms.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .background(Color.White)
                            .padding(horizontal = 16.dp)
                            .clickable { showLogoutDialog.value = true },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "退出登录",
                            color = Color.Red, fontSize = 16.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        })

    // Drawn outside the Scaffold and shown only while the flag is true. Both buttons and outside
    // dismissal reset the flag.
    if (showLogoutDialog.value) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLogoutDialog.value = false
                        // 直接在主线程调用，内部会切到 IO 线程
                        coroutineScope.launch(Dispatchers.Main.immediate) {
                            // The try block covers the call, the toast, clearing auth data and
                            // navigation, so an exception from any of them lands in the catch.
                            try {
                                // withContext suspends while the request runs off the main thread,
                                // then resumes on the main dispatcher, so the toast and navigation
                                // below run on the main thread.
                                val response = withContext(Dispatchers.IO) {
                                    apiRepository.logout()
                                }
                                // The response is only logged and never inspected, so any return
                                // that doesn't throw is treated as a successful logout.
                                Log.d("SettingScreen", "logout result: $response")

                                // 弹出吐司，告知用户退出登录成功
                                Toast.makeText(context, "退出登录成功", Toast.LENGTH_SHORT).show()

                                // Runs only after logout() has returned, so a failed request
                                // leaves the stored credentials in place.
                                AuthManager.clearAuthData(context)

                                // 回退到 mine 页面（保留 mine 本身）
                                controller?.popBackStack("mine", inclusive = false)

                            } catch (e: Exception) {
                                // Nothing is cleared and no navigation happens on this path, so
                                // the user stays on this screen, still logged in locally.
                                Log.e("SettingScreen", "logout error", e)
                                // 弹出吐司，提示用户退出异常
                                Toast.makeText(context, "退出登录异常，请稍后重试", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    content = { Text("确认") }
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showLogoutDialog.value = false },
                    content = { Text("取消") }
                )
            },
            title = { Text("退出登录") },
            text = { Text("确认要退出登录吗？") }
        )
    }
}

/** 预览界面*/
@Preview(showBackground = true)
@Composable
fun SettingScreenPreview() {
    // Passes no controller, so rows and buttons that navigate do nothing in the preview.
    HsyTheme {
        SettingScreen()
    }
}
