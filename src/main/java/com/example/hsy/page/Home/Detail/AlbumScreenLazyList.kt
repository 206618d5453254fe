/*
 * Builds the scrolling content of the album screen as a LazyColumn. On first load it shows a
 * skeleton; otherwise it shows an optional cover header with a divider, one row per album item,
 * and an empty-state placeholder. It then adds a footer for loading more or for the end of the
 * list. All inputs are State holders, read inside the list builder, so every build sees their
 * current values.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class AlbumScreenLazyList(
    private val scope: androidx.compose.foundation.layout.ColumnScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val loading: androidx.compose.runtime.State<Boolean>,
    private val isRefreshing: androidx.compose.runtime.State<Boolean>,
    private val isLoadingMore: androidx.compose.runtime.State<Boolean>,
    private val infoHeaderItem: androidx.compose.runtime.State<com.example.hsy.network.albumInfo?>,
    private val infoRespVOSList: androidx.compose.runtime.State<List<com.example.hsy.network.infoRespVOS>>,
    private val navController: androidx.navigation.NavController,
    private val onNavigateToDetail: (Int) -> Unit,
    private val error: androidx.compose.runtime.State<String?>,
    private val hasMore: androidx.compose.runtime.State<Boolean>
) {
    @Composable
    fun Content() {
        // weight(1f) needs the ColumnScope passed in as scope, so the list takes the column's
        // remaining height.
        val listModifier = with(scope) {
            androidx.compose.ui.Modifier
                .weight(1f)
                .padding(horizontal = 16.dp)
        }

        // The content lambda is remembered on the holder objects rather than their values. It is
        // created once per set of holders and reads the values each time it runs.
        LazyColumn(
            modifier = listModifier,
            state = listState,
            content = remember(
                loading, isRefreshing, isLoadingMore, infoHeaderItem, infoRespVOSList,
                navController, onNavigateToDetail, error, hasMore
            ) { buildList() }
        )
    }

    /**
     * The skeleton appears only when loading with neither refresh nor load-more running. For
     * example, loading=true with isRefreshing=true falls to the else branch, so existing items
     * stay visible during a pull-to-refresh.
     */
    private fun buildList(): LazyListScope.() -> Unit = {
        // 初次加载时显示骨架屏
        if (loading.value && !isRefreshing.value && !isLoadingMore.value) {
            item { AlbumSkeleton() }
        } else {
            // The header and its divider are added only when the cover URL is present and
            // non-empty; otherwise both are skipped.
            if (infoHeaderItem.value?.infoCoverUrl != null && infoHeaderItem.value?.infoCoverUrl?.isNotEmpty() == true) {
                item { InfoHeaderItemContent(infoHeaderItem).content(this) }
                item { VideoListDivider() }
            }
            // 列表项
            val list = infoRespVOSList.value
            // With key = null, the lazy list identifies rows by position rather than by item
            // identity.
            items(
                count = list.size,
                key = null,
                contentType = { null }
            ) { index ->
                ItemContent(list, navController, onNavigateToDetail).content(this, index)
            }
            // The empty state needs an empty list, no loading and no error, so a failed load shows
            // no empty placeholder here.
            if (infoRespVOSList.value.isEmpty() && !loading.value && error.value == null) {
                item { EmptyState() }
            }
        }
        // 底部状态：加载更多/没有更多
        if (isLoadingMore.value && infoRespVOSList.value.isNotEmpty()) {
            // Either footer needs a non-empty list. The loading-more indicator takes precedence
            // over the end-of-list hint when both conditions hold.
            item { LoadingMoreIndicator() }
        } else if (!hasMore.value && infoRespVOSList.value.isNotEmpty()) {
            item { NoMoreHint() }
        }
    }
}
