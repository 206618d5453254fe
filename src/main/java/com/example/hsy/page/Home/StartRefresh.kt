/*
 * Always shows the header refresh indicator and requests a full reload of one plate's content,
 * unlike refreshIfMissing, which skips plates that already have content.
 */
package com.example.hsy.page.Home

import android.util.Log
import com.example.hsy.network.Plate
import com.example.hsy.viewmodel.HomeViewModel
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope

// 开始刷新当前板块的数据
internal suspend fun CoroutineScope.startRefresh(
    state: UltraSwipeRefreshState,
    plate: Plate,
    vm: HomeViewModel
) {
    state.isRefreshing = true
    Log.d("HomeScreen", "开始刷新，plateId=${plate.id}")
    vm.getPlateAllMessage(plate.id)
}
