/*
 * Lays out the album detail screen body. AlbumContent wraps its plain arguments in
 * rememberUpdatedState holders, builds an AlbumScreenBody and invokes it at once with the scaffold
 * padding. The body draws a full-size white column holding an UltraSwipeRefresh: pulling down
 * calls vm.refresh(id), and reaching the end calls vm.loadMore(). The list inside is handed to
 * AlbumScreenLazyList, which gets the same State holders, so both parts read the same current
 * values.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color

import com.example.hsy.viewmodel.AlbumScreenViewModel
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshFooter
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshHeader

/**
 * Every changing input arrives as a State holder rather than a plain value. Lambdas remembered
 * against these holders therefore stay the same object across recompositions, yet read the latest
 * values when they run.
 */
internal class AlbumScreenBody(
    private val refreshState: UltraSwipeRefreshState,
    private val id: String?,
    private val vm: AlbumScreenViewModel,
    private val hasMore: androidx.compose.runtime.State<Boolean>,
    private val isLoadingMore: androidx.compose.runtime.State<Boolean>,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val loading: androidx.compose.runtime.State<Boolean>,
    private val isRefreshing: androidx.compose.runtime.State<Boolean>,
    private val infoHeaderItem: androidx.compose.runtime.State<com.example.hsy.network.albumInfo?>,
    private val infoRespVOSList: androidx.compose.runtime.State<List<com.example.hsy.network.infoRespVOS>>,
    private val navController: androidx.navigation.NavController,
    private val onNavigateToDetail: (Int) -> Unit,
    private val error: androidx.compose.runtime.State<String?>
) {
    @Composable
    operator fun invoke(innerPadding: androidx.compose.foundation.layout.PaddingValues) {
        // Padding is applied before the background, so the white fill covers only the area inside
        // the scaffold's padding.
        val containerModifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .background(Color.White)

        Column(
            modifier = containerModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The refresh callback is remembered on id and vm, so it is recreated only when the
            // album id or view model instance changes.
            com.king.ultraswiperefresh.UltraSwipeRefresh(
                state = refreshState,
                onRefresh = remember(id, vm) {
                    {
                        // With a null id there is no album to reload, so the refresh callback does
                        // nothing.
                        if (id != null) vm.refresh(id)
                    }
                },
                onLoadMore = remember(hasMore, isLoadingMore, vm) {
                    {
                        // The same condition as loadMoreEnabled is checked again at call time,
                        // because loadMoreEnabled holds the value from the last composition. For
                        // example, if isLoadingMore became true after composing, a second trigger
                        // is dropped rather than calling loadMore twice.
                        if (hasMore.value && !isLoadingMore.value) {
                            vm.loadMore()
                        }
                    }
                },
                loadMoreEnabled = hasMore.value && !isLoadingMore.value,
                headerIndicator = { ClassicRefreshHeader(it) },
                footerIndicator = { ClassicRefreshFooter(it) },

                content = {
                    AlbumScreenLazyList(
                        scope = this,
                        listState = listState,
                        loading = loading,
                        isRefreshing = isRefreshing,
                        isLoadingMore = isLoadingMore,
                        infoHeaderItem = infoHeaderItem,
                        infoRespVOSList = infoRespVOSList,
                        navController = navController,
                        onNavigateToDetail = onNavigateToDetail,
                        error = error,
                        hasMore = hasMore
                    ).Content()
                }
            )
        }
    }
}

/**
 * Takes plain values and wraps each changing one with rememberUpdatedState, which keeps one holder
 * per call site and updates its value on every recomposition. A new AlbumScreenBody is built on
 * each recomposition, but the holders passed to it are reused, so its remembered lambdas keep
 * their keys.
 */
@Composable
internal fun AlbumContent(
    refreshState: UltraSwipeRefreshState,
    id: String?,
    albumScreenViewModel: AlbumScreenViewModel,
    hasMore: Boolean,
    isLoadingMore: Boolean,
    listState: androidx.compose.foundation.lazy.LazyListState,
    loadingState: Boolean,
    isRefreshing: Boolean,
    headerState: com.example.hsy.network.albumInfo?,
    itemsState: List<com.example.hsy.network.infoRespVOS>,
    navController: androidx.navigation.NavController,
    onNavigateToDetail: (Int) -> Unit,
    errorState: String?,
    innerPadding: androidx.compose.foundation.layout.PaddingValues
) = AlbumScreenBody(
    refreshState, id, albumScreenViewModel, rememberUpdatedState(hasMore), rememberUpdatedState(isLoadingMore),
    listState, rememberUpdatedState(loadingState), rememberUpdatedState(isRefreshing), rememberUpdatedState(headerState),
    rememberUpdatedState(itemsState), navController, onNavigateToDetail, rememberUpdatedState(errorState)
)(innerPadding)
