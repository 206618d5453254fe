/*
 * Demo composable that stacks labeled swatches in a centered column to show ColorUtils parsing hex
 * with or without '#', overriding alpha, and formatting a Color back into hex text.
 */
package com.example.hsy.util

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 颜色工具使用示例
 */
@Composable
fun ColorUtilsExample() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 不同格式的十六进制颜色
        ColorPreview(ColorUtils.hexToColor("#D81E06"), "红色 (#D81E06)")
        ColorPreview(ColorUtils.hexToColor("2196F3"), "蓝色 (2196F3)")
        // Eight digits are read as AARRGGBB, so the leading 80 is the alpha, about half opacity.
        ColorPreview(ColorUtils.hexToColor("804CAF50"), "半透明绿色 (#804CAF50)")
        // getHexColorWithAlpha replaces the parsed alpha with 0.7 rather than multiplying it.
        ColorPreview(ColorUtils.getHexColorWithAlpha("FF9800", 0.7f), "70%透明橙色 (#FF9800)")

        // 反向转换示例
        val redColor = Color(0xFFD81E06)
        // Prints #FFD81E06, since colorToHex rounds each channel back to its original byte.
        Text("Color(0xFFD81E06) 转换为十六进制: ${ColorUtils.colorToHex(redColor)}")
        Text("不带透明度的十六进制: ${ColorUtils.colorToHex(redColor, includeAlpha = false)}")
    }
}

@Composable
private fun ColorPreview(color: Color, label: String) {
    Column(
        modifier = Modifier.size(200.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(100.dp)
                .background(color)
        )
        Text(label)
    }
}
