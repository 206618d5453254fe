/*
 * Shows the title held in infoTitle as bold 20 sp black text, renders an empty string while the
 * value is null, and recomposes when the value changes.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun NewsTopicTitle(infoTitle: State<String?>) {
    Text(
        text = infoTitle.value ?: "",
        color = Color.Black,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}
