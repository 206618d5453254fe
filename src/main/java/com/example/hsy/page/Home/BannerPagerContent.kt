/*
 * Returns a composable page renderer that looks up banners[page], so the pager's page count must
 * not exceed the list size, and draws that item as a banner-style ArticleCard. Clicks are routed
 * by quoteType first: "0" opens an album and "3" opens a live room.
 */
package com.example.hsy.page.Home

import androidx.compose.foundation.pager.PagerScope
import androidx.navigation.NavController
import com.example.hsy.components.ArticleCard
import com.example.hsy.network.infoRespVOS
import com.example.hsy.util.ArticleStyle
import androidx.compose.runtime.Composable
import com.example.hsy.page.buildVideoPlayRoute

/**
 * Pager 内容
 */
fun bannerPagerContent(
    banners: List<infoRespVOS>,
    navController: NavController?
): @Composable PagerScope.(page: Int) -> Unit = { page: Int ->
    val item = banners[page]
    ArticleCard(
        article = item,
        onArticleClick = {
            // 统一的点击跳转处理
            if (item.quoteType == "0") {
                // 文章专辑跳转
                navController?.navigate("album/${item.quoteId}")
            } else if (item.quoteType == "3") {
                // 在线访谈跳转
                navController?.navigate("live_detail?liveRoomId=${item.quoteId}")
            } else {
                // 文章详情跳转
                if (item.type == "2") {
                    // 视频跳转
                    navController?.navigate(
                        buildVideoPlayRoute(item.id, item.videoId, item.titleUrl, item.title)
                    )
                } else {
                    // Every other item opens article detail by its own id, not by quoteId, unless
                    // type is "2", which goes to video playback instead.
                    navController?.navigate("detail/${item.id}")
                }
            }
        },
        style = ArticleStyle.BANNER
    )
}
