/*
 * Shows a 20 by 20 dp eye image that flips the caller's Boolean state on each tap, for the
 * confirm-password field. The Compose state write causes a recomposition, which picks the other
 * image.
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
 * 一个控制确认密码可见性的图标组件。
 * 注意：此处的图标选择与主要的密码可见性控制器相反。
 * @param isPasswordAgainVisible 一个可变的布尔状态，用于控制确认密码是否可见。
 */

@Composable
internal fun PasswordAgainVisibleIcon(isPasswordAgainVisible: MutableState<Boolean>) {
    // True maps to the open-eye image, which is the reverse of PasswordVisibleIcon. The same state
    // value therefore shows different eyes in the two icons.
    val icon = if (isPasswordAgainVisible.value) R.drawable.eye_open_login else R.drawable.eye_close_login
    // The size is fixed here, so a caller cannot resize the icon through a Modifier.
    Image(
        painter = painterResource(id = icon),
        contentDescription = "切换密码可见性",
        modifier = Modifier
            .width(20.dp)
            .height(20.dp)
            .clickable { isPasswordAgainVisible.value = !isPasswordAgainVisible.value })
}
