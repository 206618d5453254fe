/*
 * Moves a pager forward one page per interval, wrapping at the end, until the coroutine running it
 * is cancelled.
 */
package com.example.hsy.page.Home

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import com.example.hsy.network.infoRespVOS
import kotlinx.coroutines.delay

/**
 * 自动轮播函数
 */
suspend fun autoScrollBannerAlt(
    banners: List<infoRespVOS>,
    autoScrollIntervalMs: Long,
    pagerState: PagerState,
    isLoading: State<Boolean>
){
    // Loading is checked only once here, so if it turns true later the loop does not stop.
    if (isLoading.value) return
    if (banners.size <= 1) return

    delay(autoScrollIntervalMs)
    while (true) {
        if (!pagerState.isScrollInProgress) {
            val nextPage = (pagerState.currentPage + 1) % banners.size
            pagerState.animateScrollToPage(nextPage)
        }
        delay(autoScrollIntervalMs)
    }
}
