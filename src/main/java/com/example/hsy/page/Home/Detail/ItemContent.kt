/*
 * Renders the item at a given list index as an ArticleCard with the style for styleId 1, and
 * routes taps by item type. The click lambda is remembered with item, navController and
 * onNavigateToDetail as keys. ArticleCard therefore gets the same lambda until one of these
 * changes. An index outside items throws.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.example.hsy.components.ArticleCard
import com.example.hsy.network.infoRespVOS
import com.example.hsy.util.ArticleStyleUtils
import com.example.hsy.page.buildVideoPlayRoute

class ItemContent(
    private val items: List<infoRespVOS>,
    private val navController: NavController,
    private val onNavigateToDetail: (Int) -> Unit
) {
  // 列表项内容，以 LazyItemScope 作为接收者
  val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]

    // 处理文章点击事件
    val onArticleClick = remember(item, navController, onNavigateToDetail) {
      {
        if (item.type == "2") { // 视频类型
          // Items of type "2" open the video player route, built from the id, videoId, titleUrl
          // and title.
          navController.navigate(buildVideoPlayRoute(item.id, item.videoId, item.titleUrl, item.title))
        } else {
          // Every other type, including unknown ones, goes to onNavigateToDetail with only the
          // item id.
          onNavigateToDetail(item.id)
        }
      }
    }

    // 使用文章卡片组件显示文章，应用文章样式
    ArticleCard(
            article = item,
            onArticleClick = onArticleClick, // 使用 remember 包装的 lambda
            style = ArticleStyleUtils.getArticleStyleByStyleId(1) // 使用 styleId 为 1 的文章样式
    )
  }
}
