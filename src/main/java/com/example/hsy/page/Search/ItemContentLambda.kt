/*
 * Renders one grid cell: the grid's index picks a WaterfallItem from the list, its ids are logged,
 * then it is drawn with the shared NavHostController.
 */
package com.example.hsy.page.Search

import android.util.Log
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.example.hsy.page.Video.WaterfallItem
import com.example.hsy.page.Video.WaterfallItemComponent

/**
 * 按索引取出 WaterfallItem 并绘制对应的瀑布流条目。
 */
internal class ItemContentLambda(
    private val items: List<WaterfallItem>,
    private val navController: NavHostController,
) {
    @Composable
    fun LazyGridItemScope.invoke(index: Int) {
        // The index must lie within items, so the grid's item count has to equal items.size.
        val item = items[index]
        
        Log.d("SearchScreen", "音视频item id: ${item.id}, videoId: ${item.videoId}")
        
        WaterfallItemComponent(item, navController)
    }
}
