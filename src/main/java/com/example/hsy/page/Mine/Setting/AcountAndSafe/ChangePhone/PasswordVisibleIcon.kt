/*
 * Shows a 20 by 20 dp eye image bound to the caller's Boolean state. Each tap negates the value,
 * and the recomposition that follows swaps the picture.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.example.hsy.R

/**
 * 一个控制密码可见性的图标组件。
 * 点击后可以切换密码的可见状态。
 * @param isPasswordVisible 一个可变的布尔状态，用于控制密码是否可见。
 */
@Composable
internal fun PasswordVisibleIcon(isPasswordVisible: MutableState<Boolean>) {
    // True maps to the closed-eye image. For example, when the password is shown, the icon offers
    // a closed eye.
    val icon = if (isPasswordVisible.value) R.drawable.eye_close_login else R.drawable.eye_open_login
    Image(
        painter = painterResource(id = icon),
        contentDescription = "切换密码可见性",
        modifier = Modifier
            .width(20.dp)
            .height(20.dp)
            .clickable { isPasswordVisible.value = !isPasswordVisible.value })
}
