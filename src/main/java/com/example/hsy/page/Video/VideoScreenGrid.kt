/*
 * Renders the waterfall list as a two-column staggered grid, followed by up to two footer cells: a
 * loading spinner and an end-of-list message. The caller owns the scroll state and both State
 * flags. Because their values are read inside the grid content, each footer appears or disappears
 * as its flag changes. Each item cell is drawn by WaterfallItemComponent with the shared nav
 * controller.
 */
package com.example.hsy.page.Video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

internal data class VideoScreenGrid(
    val lazyGridState: LazyStaggeredGridState,
    val waterfallItems: List<WaterfallItem>,
    val navController: NavHostController,
    val isLoadingMore: State<Boolean>,
    val hasMore: State<Boolean>
) {
    @Composable
    operator fun invoke() {
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2), // 2列布局
            modifier = Modifier.fillMaxSize(),
            state = lazyGridState,
            contentPadding = PaddingValues(
                start = 8.dp,
                top = 8.dp,
                end = 8.dp,
                bottom = 80.dp
            ),
            verticalItemSpacing = 8.dp,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With key = null, items are identified by position. Any remembered per-item state
            // therefore stays with an index, not with a particular item, if the list is reordered
            // or items are inserted at the front.
            items(
                count = waterfallItems.size,
                key = null,
                span = null,
                contentType = { null },
                itemContent = { index ->
                    val item = waterfallItems[index]
                    WaterfallItemComponent(item, navController)
                }
            )

            // 加载更多指示器
            if (isLoadingMore.value) {
                // No span is given, so the spinner takes one lane like a normal item rather than a
                // full-width row; fillMaxWidth only fills that lane.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }

            // 没有更多内容时的提示
            if (!hasMore.value && waterfallItems.isNotEmpty()) {
                // Shown only when no further pages remain and at least one item exists, so an
                // empty list gets no end message. If hasMore is false while isLoadingMore is still
                // true, the spinner and this message appear together.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "没有更多内容了", color = Color.Gray)
                    }
                }
            }
        }
    }
}
