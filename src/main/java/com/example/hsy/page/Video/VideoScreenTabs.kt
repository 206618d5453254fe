/*
 * Draws one Tab per label, highlighting the tab whose index equals the pager's current page, and
 * animates the pager to a tab's page when that tab is tapped. The scroll runs in the supplied
 * coroutine scope because animateScrollToPage suspends.
 */
package com.example.hsy.page.Video

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal data class VideoScreenTabs(
    val tabs: List<String>,
    val pagerState: PagerState,
    val coroutineScope: CoroutineScope
) {
    @Composable
    operator fun invoke() {
        tabs.forEachIndexed { tabIndex, text ->
            val selected = pagerState.currentPage == tabIndex
            
            // 使用remember记住点击事件Lambda
            val onTabClick = remember(coroutineScope, pagerState, tabIndex) {
                {
                    // Remembered against scope, pager state and index, so a recomposition caused
                    // by a page change reuses the same click lambda.
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(tabIndex)
                    }
                    // Makes the lambda return Unit instead of the Job from launch, matching Tab's
                    // onClick type.
                    Unit
                }
            }
            Tab(
                selected = selected,
                onClick = onTabClick,
                text = {
                    Text(
                        text = text,
                        modifier = Modifier.padding(horizontal = 1.dp),
                        color = if (selected) Color.Black else Color.Gray,
                        fontSize = 18.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            )
        }
    }
}
