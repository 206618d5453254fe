/*
 * Renders one pager page for the plate at index page of filteredTopPlates, wrapping a single-item
 * LazyColumn in UltraSwipeRefresh so that pull-down and pull-up gestures launch refresh and
 * load-more coroutines for that plate. The view model's loading state and this plate's pagination
 * entry are collected and watched by two effects that keep the swipe-refresh state in step. The
 * swipe state, coroutine scope and list state are remembered here and shared by the effects, the
 * gesture callbacks and the list content. Nothing is drawn when the list is empty or page is out
 * of range.
 */
package com.example.hsy.page.Home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.example.hsy.network.Plate
import com.example.hsy.viewmodel.HomeViewModel
import com.king.ultraswiperefresh.NestedScrollMode
import com.king.ultraswiperefresh.UltraSwipeRefresh
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshFooter
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshHeader
import com.king.ultraswiperefresh.rememberUltraSwipeRefreshState
import kotlinx.coroutines.launch

@Composable
fun PagerScope.HomeScreenPagerContent(
    filteredTopPlates: List<Plate>,
    vm: HomeViewModel,
    navController: NavController?,
    page: Int,
) {
    // The bounds check stops filteredTopPlates[page] from throwing when the pager asks for a page
    // index the list does not have; such a page composes nothing.
    if (filteredTopPlates.isNotEmpty() && page < filteredTopPlates.size) {
        val currentPlate = filteredTopPlates[page]
        // Kept as a State object rather than a delegated value, so the same State can be passed to
        // the helpers and the item content, which read its current value.
        val loadingState = vm.loadingState.collectAsState()
        val paginationState by vm.paginationState.collectAsState()
        // Null when the pagination map has no entry for this plate's id.
        val platePagination =
            paginationState[currentPlate.id]

        val swipeRefreshState = rememberUltraSwipeRefreshState()
        val coroutineScope = rememberCoroutineScope()
        val listState = rememberLazyListState()

        // 加载状态变化时同步下拉刷新状态
        LaunchedEffect(loadingState.value, swipeRefreshState.isRefreshing) {
            // Restarts whenever the loading value or the refresh flag changes, cancelling any run
            // still in progress.
            stopRefreshWhenIdle(swipeRefreshState, loadingState)
        }

        // Keyed only on isLoadingMore, so other pagination changes do not rerun it; a missing
        // pagination entry gives a null key.
        LaunchedEffect(platePagination?.isLoadingMore) {
            syncLoadingState(swipeRefreshState, platePagination)
        }

        UltraSwipeRefresh(
            state = swipeRefreshState,
            onRefresh = {
                coroutineScope.launch {
                    // Runs in the remembered scope, so the suspend call outlives the gesture
                    // callback but is cancelled when this page leaves composition.
                    startRefresh(swipeRefreshState, currentPlate, vm)
                }
            },
            onLoadMore = {
                coroutineScope.launch {
                    loadMoreOrStop(vm, currentPlate, swipeRefreshState)
                }
            },
            modifier = Modifier.background(Color(0x7FEEEEEE)),
            headerScrollMode = NestedScrollMode.Translate,
            footerScrollMode = NestedScrollMode.Translate,
            // 折叠时把剩余滚动量交给列表
            onCollapseScroll = { listState.scrollBy(it) },
            headerIndicator = { ClassicRefreshHeader(it) },
            footerIndicator = { ClassicRefreshFooter(it) },
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                // The whole page is one list item; HomeScreenItemContent returns a function that
                // is then invoked with this item scope.
                item { HomeScreenItemContent(vm, currentPlate, swipeRefreshState, loadingState, navController)(this) }
            }
        }
    }
}
