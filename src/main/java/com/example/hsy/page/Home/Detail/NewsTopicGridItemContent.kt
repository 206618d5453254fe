/*
 * Renders one staggered-grid cell by looking up the item at the given index and drawing it as a
 * WaterfallNewsItem that navigates with the shared NavController.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.example.hsy.network.infoRespVOS

class NewsTopicGridItemContent(
    private val items: List<infoRespVOS>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) = scope.run {
        // An index outside items throws here.
        val item = items[index]
        WaterfallNewsItem(
            item = item,
            navController = navController
        )
    }
}
