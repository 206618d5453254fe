/*
 * Draws a back button with an icon and a bold label, and passes clicks straight to the caller's
 * onBackPress callback; the transparent container leaves only the icon and the text visible.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hsy.R
import com.example.hsy.util.ColorUtils

@Composable
fun NewsTopicBackButton(onBackPress: () -> Unit) {
    Button(
        onClick = onBackPress,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = ColorUtils.hexToColor("#000000")
        )
    ) {
        // contentDescription gives accessibility services a label, and the 16 dp size keeps the
        // icon small beside the bold text.
        Icon(
            painter = painterResource(id = R.drawable.ic_back_24),
            contentDescription = "back",
            modifier = Modifier.size(16.dp)
        )
        // A fixed 4 dp gap between the icon and the label.
        Spacer(Modifier.width(4.dp))
        Text("返回", fontWeight = FontWeight.Bold)
    }
}
