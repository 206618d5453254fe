/*
 * Draws a transparent button showing a black back arrow that pops the current destination off the
 * given navigation back stack when tapped. It keeps no state of its own.
 */
package com.example.hsy.page.Search

import androidx.compose.material.icons.Icons.Filled
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.example.hsy.util.ColorUtils

/**
 * 返回按钮内容
 * 点击返回上一页面
 * @param navController 导航控制器
 */
@Composable
internal fun BackButtonContent(navController: NavHostController) {
    // The Boolean returned by popBackStack is ignored, so a tap on an empty back stack is not
    // reported.
    Button(
        // 返回逻辑：弹出返回栈
        onClick = { navController.popBackStack() },
        colors = ButtonDefaults.buttonColors(
            // 透明背景
            containerColor = Color.Transparent,
            contentColor = ColorUtils.hexToColor("#000000"),
        )
    ){
        // The button has no text, so the "Back" content description is what accessibility services
        // read.
        Icon(
            // 使用返回箭头图标
            Filled.ArrowBack,
            "Back",
            modifier = Modifier
        )
    }
}
