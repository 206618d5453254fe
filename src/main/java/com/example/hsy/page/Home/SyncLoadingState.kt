/*
 * Mirrors a plate's load-more flag into the footer loading indicator.
 */
package com.example.hsy.page.Home

import com.example.hsy.viewmodel.PlatePaginationState
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope

// 根据 platePagination 更新 state 中的 isLoading（代表“加载更多”）
internal suspend fun CoroutineScope.syncLoadingState(
    state: UltraSwipeRefreshState,
    platePagination: PlatePaginationState?
) {
    // A null pagination state gives false, so the footer indicator is hidden.
    state.isLoading = platePagination?.isLoadingMore == true
}
