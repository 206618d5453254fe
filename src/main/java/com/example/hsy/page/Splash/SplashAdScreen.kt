/*
 * Shows a full-screen splash ad, loaded from imageUrl when one is given or from a bundled drawable
 * otherwise, with a countdown badge in the top-right corner. A single LaunchedEffect drives the
 * timing: it waits 500 ms, marks the ad as loaded, then lowers remainingTime once per second and
 * calls onAdFinished when it reaches zero. Tapping the badge calls onAdFinished directly. Both
 * state values are remembered, so recompositions keep the countdown's progress.
 */
package com.example.hsy.page.Splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.hsy.R
import kotlinx.coroutines.delay

/**
 * 开屏广告页面（右上角倒计时）
 *
 * 特性：
 * - 支持网络图片和本地默认图片
 * - 右上角显示倒计时和跳过按钮
 * - 无需用户交互，自动倒计时
 * - 倒计时结束后自动触发回调
 *
 * @param onAdFinished 广告播放完成/跳过回调
 * @param imageUrl 广告图片URL (null时使用本地默认图片)
 * @param skipText 跳过按钮文字
 * @param countdownSeconds 倒计时秒数
 */
@Composable
fun SplashAdScreen(
    onAdFinished: () -> Unit,
    imageUrl: String? = null,
    skipText: String = "跳过",
    countdownSeconds: Int = 5
) {
    // 倒计时状态
    var remainingTime by remember { mutableStateOf(countdownSeconds) }

    // 标记广告是否已经加载
    var isAdLoaded by remember { mutableStateOf(false) }

    // 倒计时和自动跳转逻辑
    LaunchedEffect(Unit) {
        // 等待500毫秒后标记广告已加载
        delay(500)
        // Until this flips, the badge shows the loading text instead of the countdown.
        isAdLoaded = true

        // With the default of 5 this loops five times, so onAdFinished fires about 5.5 s after
        // entry; a value of zero or less skips the loop and fires after 500 ms.
        while (remainingTime > 0) {
            delay(1000)
            // Each decrement is a state write that recomposes the badge text.
            remainingTime--
        }
        // The effect is keyed on Unit, so it starts once on entering composition and is cancelled
        // if the screen leaves composition before this point.
        onAdFinished()
    }

    // 广告内容
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // 加载图片（网络或本地）
        if (imageUrl != null) {
            // 网络图片
            AsyncImage(
                model = imageUrl,
                contentDescription = "开屏广告",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        } else {
            // 本地默认图片
            Image(
                painter = painterResource(R.drawable.splash_launcher),
                contentDescription = "开屏广告",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // 右上角跳过按钮和倒计时
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(start = 0.dp, top = 40.dp, end = 16.dp, bottom = 0.dp)
                .background(
                    color = Color.Black.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(20.dp)
                )
                .clickable { onAdFinished() }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // For example, with skipText "跳过" and three seconds left, this reads "跳过 3s".
            Text(
                text = if (isAdLoaded) "$skipText ${remainingTime}s" else "加载中...",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
