/*
 * Shows an account and security settings page: it loads the current user once, shows the stored
 * mobile number masked, and sends taps on each row to a phone or password change route. The fetch
 * writes into remembered state, and that write recomposes the phone row so its value replaces the
 * "未设置" placeholder. The strings in items serve as row labels and also as the keys that the click
 * handler compares against. The back button and both rows act only when a NavController is passed
 * in.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.hsy.R
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.UserInfo
import com.example.hsy.ui.theme.HsyTheme
import com.example.hsy.util.ColorUtils.hexToColor

// 手机号脱敏处理
fun maskPhoneNumber(phone: String): String {
    // Only strings of exactly 11 characters are masked; any other length, including an empty
    // string, is returned unchanged.
    if (phone.length != 11) {
        return phone
    }
    // replaceRange swaps indices 3 to 6 for four stars, so "13812345678" becomes "138****5678" and
    // the first three and last four digits stay visible.
    return phone.replaceRange(3, 7, "****")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountAndSafeScreen(controller: NavController?=null,
                         modifier: Modifier = Modifier) {
    val items = listOf("手机号", "修改密码")
    
    // 用户信息状态
    val userInfo = remember { mutableStateOf<UserInfo?>(null) }
    // remember keeps a single repository instance across recompositions instead of building a new
    // one on every redraw.
    val repository = remember { ApiRepository() }
    
    // 获取用户信息
    LaunchedEffect(Unit) {
        // The Unit key runs this fetch once each time the screen enters composition. On any
        // exception the trace is printed and userInfo stays null, so the phone row keeps showing
        // "未设置".
        try {
            val user = repository.getUserInfo()
            userInfo.value = user
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    // The top bar's container colour is transparent so the modifier's background shows through it.
    // That background is a vertical gradient from pink to gray, and its end at infinite y spreads
    // the gradient over the bar's full height.
    Scaffold(
        topBar = {CenterAlignedTopAppBar(
            title = {},
            modifier = Modifier
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(hexToColor("#F6E1E1"), hexToColor("#F5F5F5")),
                        start = Offset(0f, 0f),
                        end = Offset(0f, Float.POSITIVE_INFINITY)
                    )
                ),
            navigationIcon = {
                Button(
                    onClick = { controller?.popBackStack() },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = hexToColor("#000000")
                    )
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.backleft),
                            contentDescription = "返回",
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.width(3.dp))
                        Text(
                            text = "返回",
                            fontSize = 18.sp,
                            color = hexToColor("#666666")
                        )
                    }

                }

            },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.Transparent
            )
        )}
    ) {
        // The outer column paints the whole screen gray. Only the inner card applies the Scaffold
        // padding, so the rows start below the top bar.
        Column (
            modifier = Modifier
                .fillMaxSize()
                .background(hexToColor("#F5F5F5")),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            //内容
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(it)
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                    .clip(RoundedCornerShape(12.dp)),
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each row is white on the gray card, and spacedBy(1.dp) leaves 1dp gray lines
                // between rows as dividers. clickable comes after the horizontal padding, so the
                // 16dp side margins do not respond to taps.
                items.forEachIndexed { index, label ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .background(Color.White)
                            .padding(horizontal = 16.dp).clickable {
                                // The two checks are independent and match on the label text. With
                                // a null controller, as in the preview, a tap does nothing.
                                if(label == "手机号" && controller!=null){
                                    controller.navigate("ChangePhoneScreen")
                                }
                                if(label == "修改密码" && controller!=null){
                                    controller.navigate("ChangePasswordScreen")
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        Text(
                            text = label,
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The weighted spacer takes up the leftover width, which pushes the value
                        // text and the arrow to the right edge.
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            text = if (index == 0) {
                                // A null user or a null mobile falls back to "未设置". The password
                                // row shows no value text.
                                userInfo.value?.mobile?.let { maskPhoneNumber(it) } ?: "未设置"
                            } else {
                                ""
                            },
                            color = hexToColor("#666666"),
                            fontSize = 14.sp
                        )
                        // The trailing indicator reuses the back-arrow drawable. It has no content
                        // description, so accessibility services treat it as decorative.
                        Image(
                            painter = painterResource(id = R.drawable.backleft),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
                
            }
        }

    }
}

@Preview(showBackground = true)
@Composable
fun AccountAndSafeScreenPreview() {
    // Called with the default null controller, so navigation is disabled in the preview.
    HsyTheme {
        AccountAndSafeScreen()
    }
}
