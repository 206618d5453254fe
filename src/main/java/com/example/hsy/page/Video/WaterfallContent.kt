/*
 * Shows either a full-screen loading state or VideoScreenGrid, with an optional tappable error
 * line above either. Tapping the error calls videoViewModel.refresh(). The paging flags are
 * wrapped in State before they reach the grid.
 */
package com.example.hsy.page.Video

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.hsy.viewmodel.VideoViewModel

/**
 * 视频瀑布流：首次加载时显示加载中，出错时显示可点击重试的提示，其余交给 VideoScreenGrid
 */
@Composable
fun WaterfallContent(
    items: List<WaterfallItem>,
    navController: NavHostController,
    videoViewModel: VideoViewModel,
    loading: Boolean,
    error: String?,
    state: LazyStaggeredGridState,
    isLoadingMore: Boolean,
    hasMore: Boolean
) {
    // rememberUpdatedState returns the same State object across recompositions and only updates
    // its value. So VideoScreenGrid, which takes State, always reads the latest flags.
    val isLoadingMoreState = rememberUpdatedState(isLoadingMore)
    val hasMoreState = rememberUpdatedState(hasMore)
    Column(modifier = Modifier.fillMaxSize()) {
        // 错误提示，点击重新加载第一页
        if (error != null) {
            // The error line is added above the content, not in place of it, so an error and the
            // grid can show together.
            Text(
                text = error,
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.CenterHorizontally)
                    .clickable { videoViewModel.refresh() },
                color = Color.Red
            )
        }
        // The full-screen spinner shows only while loading with no items. A reload that starts
        // with items already present keeps the grid visible.
        if (loading && items.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Text(text = "加载中...", modifier = Modifier.padding(top = 8.dp))
            }
        } else {
            // VideoScreenGrid(...) builds a value, and the trailing () invokes it to emit the
            // grid.
            VideoScreenGrid(state, items, navController, isLoadingMoreState, hasMoreState)()
        }
    }
}
