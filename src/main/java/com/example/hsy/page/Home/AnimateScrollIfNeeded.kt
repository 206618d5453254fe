/*
 * Smoothly scrolls a lazy list forward by delta pixels; a zero or negative delta does nothing.
 */
package com.example.hsy.page.Home

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

// 按 delta 平滑滚动列表
private suspend fun animateScrollIfNeeded(
    lazyListState: LazyListState,
    delta: Float
) {
    // 只在 delta 为正时滚动
    if (delta > 0f) {
        lazyListState.animateScrollBy(delta)
    }
}
