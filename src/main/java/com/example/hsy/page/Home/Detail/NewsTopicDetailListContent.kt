/*
 * Shows a news topic's detail feed in Compose, as a two-column staggered grid or as a
 * single-column list depending on the style id. The public entry point wraps each plain argument
 * in rememberUpdatedState and passes those State objects to the private renderer. The renderer
 * reads their values to fill one main slot (skeleton, error row tied to the plate id and view
 * model, or the items) and then at most one footer. Both footers appear only when the item list is
 * non-empty.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.hsy.network.infoRespVOS
import com.example.hsy.util.ColorUtils
import com.example.hsy.viewmodel.NewsTopicDetailViewModel

@Composable
private fun NewsTopicDetailListContent(
    styleIdState: State<Int?>,
    loadingState: State<Boolean>,
    isRefreshingState: State<Boolean>,
    isLoadingMoreState: State<Boolean>,
    errorState: State<String?>,
    itemsState: State<List<infoRespVOS>>,
    hasMoreState: State<Boolean>,
    plateId: Int?,
    navController: NavController,
    vm: NewsTopicDetailViewModel
) {
    // Shared by both layouts so the grid and the list fill the screen on the same background.
    val listModifier = Modifier
        .fillMaxSize()
        .background(ColorUtils.hexToColor("#F6F6F6"))

    // Style 101 shows the topic as a two-column image feed; every other style uses a plain list.
    if (styleIdState.value == 101) {
        val cells = StaggeredGridCells.Fixed(2)
        // The 80dp bottom padding leaves space below the last grid item.
        val contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = 8.dp, bottom = 80.dp)
        LazyVerticalStaggeredGrid(
            columns = cells,
            modifier = listModifier,
            contentPadding = contentPadding,
            verticalItemSpacing = 8.dp,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when {
                // The skeleton is shown only on a first load. With loading and refreshing both
                // true, this branch is skipped and the current items (or an error) stay visible.
                loadingState.value && !isRefreshingState.value && !isLoadingMoreState.value -> {
                    item { AlbumSkeleton() }
                }
                // An error is hidden while refreshing, so a failed pull-to-refresh keeps the old
                // items on screen.
                errorState.value != null && !isRefreshingState.value -> {
                    item { StaggeredErrorItem(plateId, vm, errorState) }
                }
                else -> {
                    val current = itemsState.value
                    // NewsTopicGridItemContent returns a function that is called with this item
                    // scope and the index, so one grid cell is emitted per entry.
                    items(current.size) { idx -> NewsTopicGridItemContent(current, navController)(this, idx) }

                    val isEmpty = itemsState.value.isEmpty()
                    // Inside this branch, loading can still be true during a refresh or load-more.
                    // An empty list then shows no empty state until loading ends.
                    if (isEmpty && !loadingState.value && errorState.value == null) {
                        item { EmptyState() }
                    }
                }
            }

            when {
                // For example, loading more with three items shows the spinner. With zero items no
                // footer appears.
                isLoadingMoreState.value && !itemsState.value.isEmpty() -> {
                    item { LoadingMoreIndicator() }
                }
                // The end hint needs hasMore false and no load in progress, so it never shows at
                // the same time as the spinner.
                !hasMoreState.value && !itemsState.value.isEmpty() && !isLoadingMoreState.value -> {
                    item { NoMoreHint() }
                }
            }
        }
    } else {
        LazyColumn(modifier = listModifier) {
            when {
                loadingState.value && !isRefreshingState.value && !isLoadingMoreState.value -> {
                    item { AlbumSkeleton() }
                }
                errorState.value != null && !isRefreshingState.value -> {
                    item { LazyErrorItem(plateId, vm, errorState) }
                }
                else -> {
                    // Unlike the grid, the whole list content goes into a single lazy item, and it
                    // receives the states so it can handle its own empty and error cases.
                    item { NewsTopicListContent(itemsState, navController, loadingState, errorState)(this) }
                }
            }

            when {
                isLoadingMoreState.value && !itemsState.value.isEmpty() -> {
                    item { LoadingMoreIndicator() }
                }
                !hasMoreState.value && !itemsState.value.isEmpty() && !isLoadingMoreState.value -> {
                    item { NoMoreHint() }
                }
            }
        }
    }
}

/**
 * Each rememberUpdatedState returns a State that holds the newest argument after every
 * recomposition.
 */
@Composable
fun NewsTopicDetailContent(
    isInitialLoading: Boolean,
    isRefreshing: Boolean,
    isLoadingMore: Boolean,
    error: String?,
    plateId: Int?,
    viewModel: NewsTopicDetailViewModel,
    newsList: List<infoRespVOS>,
    navController: NavController,
    hasMore: Boolean,
    styleId: Int?
) = NewsTopicDetailListContent(
    rememberUpdatedState(styleId), rememberUpdatedState(isInitialLoading), rememberUpdatedState(isRefreshing),
    rememberUpdatedState(isLoadingMore), rememberUpdatedState(error), rememberUpdatedState(newsList),
    rememberUpdatedState(hasMore), plateId, navController, viewModel
)
