// A stand-in for the UltraSwipeRefresh library (com.king.ultraswiperefresh), which no repository serves here.
package com.king.ultraswiperefresh

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshFooter
import com.king.ultraswiperefresh.indicator.classic.ClassicRefreshHeader

/** How the content moves while the header or footer shows: it is pushed aside by them. */
enum class NestedScrollMode { Translate }

/** isRefreshing and isLoading are the caller's: the header and footer show while they are set. */
@OptIn(ExperimentalMaterial3Api::class)
class UltraSwipeRefreshState {
    var isRefreshing by mutableStateOf(false)
    var isLoading by mutableStateOf(false)

    /** The pull of the header, 1f at the refresh threshold (material3's pull-to-refresh state). */
    internal val pull: PullToRefreshState = androidx.compose.material3.pulltorefresh.PullToRefreshState()
    val headerFraction: Float get() = pull.distanceFraction
}

@Composable
fun rememberUltraSwipeRefreshState(): UltraSwipeRefreshState = remember { UltraSwipeRefreshState() }

private val RefreshThreshold = 64.dp

/**
 * Pull down past the header's height to refresh (material3's pullToRefresh does the work); an upward
 * scroll that the content leaves over at its end (or with nothing to scroll) starts a load-more.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UltraSwipeRefresh(
    state: UltraSwipeRefreshState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
    headerScrollMode: NestedScrollMode = NestedScrollMode.Translate,
    footerScrollMode: NestedScrollMode = NestedScrollMode.Translate,
    refreshEnabled: Boolean = true,
    loadMoreEnabled: Boolean = true,
    onCollapseScroll: (suspend (Float) -> Unit)? = null,
    headerIndicator: @Composable (UltraSwipeRefreshState) -> Unit = { ClassicRefreshHeader(it) },
    footerIndicator: @Composable (UltraSwipeRefreshState) -> Unit = { ClassicRefreshFooter(it) },
    content: @Composable () -> Unit,
) {
    val thresholdPx = with(LocalDensity.current) { RefreshThreshold.toPx() }
    var footerHeight by remember { mutableIntStateOf(0) }
    val canLoadMore by rememberUpdatedState(loadMoreEnabled && !state.isLoading && !state.isRefreshing)
    val loadMore by rememberUpdatedState(onLoadMore)
    // Once per gesture: armed again when the drag (and its fling) ends.
    val loadMoreConnection = remember(state) {
        object : NestedScrollConnection {
            var armed = true
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (available.y < 0f && armed && canLoadMore) {
                    armed = false
                    loadMore()
                }
                return Offset.Zero
            }

            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                armed = true
                return Velocity.Zero
            }
        }
    }
    // When the footer folds away, the list takes over its height so what was shown stays in place.
    var footerShown by remember { mutableStateOf(false) }
    LaunchedEffect(state.isLoading) {
        if (state.isLoading) footerShown = true
        else if (footerShown) {
            footerShown = false
            onCollapseScroll?.invoke(footerHeight.toFloat())
        }
    }

    Box(
        modifier
            .clipToBounds()
            .nestedScroll(loadMoreConnection)
            .pullToRefresh(state.isRefreshing, state.pull, refreshEnabled, RefreshThreshold) { onRefresh() }
    ) {
        Box(Modifier.graphicsLayer {
            // This stub's NestedScrollMode has only Translate, so the content always moves with
            // the pulled header and the shown footer. The UltraSwipeRefresh library also has modes
            // that pin the content or fix the indicator behind or in front of it.
            val header = if (headerScrollMode == NestedScrollMode.Translate) state.pull.distanceFraction * thresholdPx else 0f
            val footer = if (footerScrollMode == NestedScrollMode.Translate && state.isLoading) footerHeight.toFloat() else 0f
            translationY = header - footer
        }) {
            content()
        }
        if (state.pull.distanceFraction > 0f || state.isRefreshing) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(RefreshThreshold)
                    .graphicsLayer { translationY = state.pull.distanceFraction * thresholdPx - thresholdPx },
                contentAlignment = Alignment.Center
            ) { headerIndicator(state) }
        }
        if (state.isLoading) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .onSizeChanged { footerHeight = it.height },
                contentAlignment = Alignment.Center
            ) { footerIndicator(state) }
        }
    }
}
