/*
 * Handles an upward swipe on one plate: it asks the view model for the next page when that plate's
 * pagination allows it, otherwise it clears the footer loading flag.
 */
package com.example.hsy.page.Home

import android.util.Log
import com.example.hsy.network.Plate
import com.example.hsy.viewmodel.HomeViewModel
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope

// 如果还有更多数据，则加载更多，否则停止加载(上滑加载更多)
internal suspend fun CoroutineScope.loadMoreOrStop(
    vm: HomeViewModel,
    plate: Plate,
    state: UltraSwipeRefreshState
) {
    val pageState = vm.paginationState.value[plate.id]
    // A plate with no pagination entry is treated the same as one with no more data.
    if (pageState != null && pageState.hasMore && !pageState.isLoadingMore) {
        Log.d("HomeScreen", "加载更多，plateId=${plate.id}, pageNo=${pageState.pageNo}")
        vm.loadMore(plate.id)
    } else {
        Log.d("HomeScreen", "没有更多数据或正在加载中，plateId=${plate.id}")
        state.isLoading = false
    }
}
