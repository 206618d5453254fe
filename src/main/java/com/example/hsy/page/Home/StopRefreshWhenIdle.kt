/*
 * Clears the header refresh indicator once the given loading flag is false; while loading, or when
 * not refreshing, nothing changes.
 */
package com.example.hsy.page.Home

import androidx.compose.runtime.State
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope

// 当不再加载时停止刷新
internal suspend fun CoroutineScope.stopRefreshWhenIdle(
    state: UltraSwipeRefreshState,
    isLoading: State<Boolean>
) {
    if (!isLoading.value && state.isRefreshing) {
        state.isRefreshing = false
    }
}
