/*
 * Starts a first full load of a plate only when the given content map has no entry for it, or
 * holds null for it.
 */
package com.example.hsy.page.Home

import com.example.hsy.network.Plate
import com.example.hsy.network.PlateRespVOs
import com.example.hsy.viewmodel.HomeViewModel
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope

// 只在 contentMap 中没有该板块数据时才首刷
internal suspend fun CoroutineScope.refreshIfMissing(
    plate: Plate,
    state: UltraSwipeRefreshState,
    vm: HomeViewModel,
    plateContentMap: Map<Int, PlateRespVOs?>
) {
    if (plateContentMap[plate.id] == null) {
        // The spinner is set first; stopRefreshWhenIdle can clear it once loading ends.
        state.isRefreshing = true
        vm.getPlateAllMessage(plate.id)
    }
}
