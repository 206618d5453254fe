/*
 * Draws a transparent button with a black icon that pops the navigation back stack when tapped.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.example.hsy.R
import com.example.hsy.util.ColorUtils

@Composable
fun ChangePhoneBackButtonContent(navController: NavController?) {
    // With a null controller, the safe call skips popBackStack, so the button still renders but
    // taps do nothing.
    Button(
        onClick = {
            navController?.popBackStack()
        },
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = ColorUtils.hexToColor("#000000")
        )
    ) {
        // Tint is passed by position after the modifier, so the icon stays black whatever the
        // button's content color is.
        Icon(
            painterResource(id = R.drawable.nextbutton),
            contentDescription = "去登录",
            Modifier.size(24.dp),
            ColorUtils.hexToColor("#000000") // 可自定义颜色
        )


    }
}
