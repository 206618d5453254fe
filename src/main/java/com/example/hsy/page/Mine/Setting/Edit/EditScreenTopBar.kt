/*
 * Draws the account-editing screen's top bar: a centred bold title and a back button over a
 * vertical pale-pink-to-light-grey gradient. The back button pops the given controller's back
 * stack; with a null controller it still shows, but tapping it does nothing.
 */
package com.example.hsy.page.Mine.Setting.Edit

import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.hsy.util.ColorUtils

/** 顶部栏标题样式 */
val bigTextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)

/**
 * EditScreen的顶部应用栏
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditScreenTopBar(navController: NavController?) {
    // Both points share x = 0, so the colours change only vertically. Compose takes the infinite
    // end y as the far edge of the drawn area, so the gradient spans the bar's full height,
    // whatever that height is.
    val gradient = Brush.linearGradient(
        colors = listOf(
            ColorUtils.hexToColor("#F6E1E1"),
            ColorUtils.hexToColor("#F5F5F5")
        ),
        start = Offset(0f, 0f),
        end = Offset(0f, Float.POSITIVE_INFINITY),
        tileMode = TileMode.Clamp
    )

    // The bar's container colour is set to transparent below, because an opaque default would
    // paint over this gradient background. The click lambda is remembered per controller, so
    // recompositions reuse it until a different controller is passed.
    CenterAlignedTopAppBar(
        title = {
            Text("编辑账号", color = ColorUtils.hexToColor("#000000"), style = bigTextStyle)
        },
        modifier = Modifier.background(gradient),
        navigationIcon = {
            val onClick: () -> Unit = remember(navController) {
                { navController?.popBackStack() }
            }
            Button(
                onClick = onClick,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = ColorUtils.hexToColor("#000000")
                ),
                content = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "返回"
                    )
                }
            )
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.Transparent)
    )
}
