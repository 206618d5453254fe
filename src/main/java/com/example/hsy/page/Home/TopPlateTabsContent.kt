/*
 * Draws the top tab row for the home pager. There is one tab per plate in list order, each tied to
 * the pager page with the same index. When the list is empty, a single fallback tab is shown and
 * bound to page 0. Selection is read from the pager's current page. Clicks launch an animated page
 * scroll in the supplied coroutine scope, so the composable itself never suspends.
 */
package com.example.hsy.page.Home

import android.util.Log
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.hsy.network.Plate
import com.example.hsy.util.ColorUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 顶部 Tabs 内容列表，如果没有数据则显示默认 Tab
@Composable
fun TopPlateTabsContent(
    filteredTopPlates: List<Plate>,
    pagerState: PagerState,
    coroutineScope: CoroutineScope
) {
    if (filteredTopPlates.isNotEmpty()) {
        filteredTopPlates.forEachIndexed { index, plate ->
            Log.d("HomeScreen", "创建标签: ${plate.name}, index: $index")
            // Tab index and page index must line up; with plates [A, B, C] and currentPage 1, only
            // B is highlighted.
            val selected = pagerState.currentPage == index
            // Keyed on scope, pager and index, so the lambda is reused across recompositions and
            // rebuilt only when one of them changes.
            val onClick: () -> Unit = remember(coroutineScope, pagerState, index) {
                {
                    coroutineScope.launch {
                        scrollToTabPage(pagerState, index)
                    }
                }
            }
            Tab(
                modifier = Modifier.fillMaxHeight(),
                selected = selected,
                onClick = onClick,
                text = {
                    PlateTabText(plate)
                },
                selectedContentColor = ColorUtils.hexToColor("#E60012"),
                unselectedContentColor = Color.Gray
            )
        }
    } else {
        // 如果没有数据，显示一个默认的 Tab
        Tab(
            modifier = Modifier.fillMaxHeight(),
            selected = pagerState.currentPage == 0,
            onClick = remember(coroutineScope, pagerState) {
                {
                    coroutineScope.launch {
                        scrollToFirstPage(pagerState)
                    }
                }
            },
            text = { Text("关注") },
            selectedContentColor = ColorUtils.hexToColor("#E60012"),
            unselectedContentColor = Color.Gray
        )
    }
}

@Composable
private fun PlateTabText(plate: Plate) = Text(plate.name ?: "")

private suspend fun scrollToTabPage(pagerState: PagerState, index: Int) = pagerState.animateScrollToPage(index)

private suspend fun scrollToFirstPage(pagerState: PagerState) = pagerState.animateScrollToPage(0)
