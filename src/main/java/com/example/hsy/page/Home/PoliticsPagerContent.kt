package com.example.hsy.page.Home

import androidx.compose.foundation.pager.PagerScope
import androidx.navigation.NavController
import com.example.hsy.components.ArticleCard
import com.example.hsy.network.infoRespVOS
import com.example.hsy.util.ArticleStyle
import androidx.compose.runtime.Composable

/**
 * Pager 内容
 */
fun politicsPagerContent(
    politics: List<infoRespVOS>,
    navController: NavController?
): @Composable PagerScope.(page: Int) -> Unit = { page: Int ->
    val item = politics[page]
    ArticleCard(
        article = item,
        onArticleClick = {
            // 统一的点击跳转处理
            if (item.quoteType == "0") {
                // 文章专辑跳转
                navController?.navigate("album/${item.quoteId}")
            } else {
                // 文章详情跳转
                navController?.navigate("detail/${item.id}")
            }

        },
        style = ArticleStyle.POLITICS
    )
}
