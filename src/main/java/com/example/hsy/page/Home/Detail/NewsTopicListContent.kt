/*
 * Draws the whole topic article list inside one lazy list item, reading items, loading and error
 * from Compose State so the column recomposes when any of them change. Each article becomes an
 * ArticleCard with style 2 whose click picks a route: the album page when quoteType is "0", the
 * video player when type is "2", and the article detail page otherwise. An empty-state label
 * appears only when loading has finished without an error and no items arrived.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.example.hsy.components.ArticleCard
import com.example.hsy.network.infoRespVOS
import com.example.hsy.util.ArticleStyleUtils
import com.example.hsy.page.buildVideoPlayRoute

class NewsTopicListContent(
    private val items: State<List<infoRespVOS>>,
    private val navController: NavController,
    private val loading: State<Boolean>,
    private val error: State<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.run {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Every item is composed eagerly inside this Column rather than as separate lazy
            // items, so all cards are built at once.
            items.value.forEach { item ->
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    ArticleCard(
                        article = item,
                        onArticleClick = {
                            // 根据类型跳转到不同的页面
                            if (item.quoteType == "0") { // 专辑
                                navController.navigate("album/${item.quoteId}")
                            } else {
                                when (item.type) {
                                    "2" -> { // 视频
                                        // A quoted item with quoteType "1" plays the quoted id,
                                        // and any other video plays its own id; for example, quote
                                        // true, quoteType "1" and quoteId "9" play 9.
                                        val targetId = if (item.quote && item.quoteType == "1") item.quoteId else item.id
                                        navController.navigate(buildVideoPlayRoute(targetId, item.videoId, item.titleUrl, item.title))
                                    }

                                    else -> {
                                        navController.navigate("detail/${item.id}")
                                    }
                                }
                            }
                        },
                        style = ArticleStyleUtils.getArticleStyleByStyleId(2)
                    )
                }
            }

            // All three conditions keep the label hidden while a load is in progress or an error
            // is being reported.
            if (items.value.isEmpty() && !loading.value && error.value == null) {
                Text(
                    text = "暂无数据",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    color = Color.Gray,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
