/*
 * Draws one fixed-size rounded card for infoList[index], showing its image and choosing a
 * navigation route on click from the item's quoteType and type. The checks run in order: quoteType
 * "0" opens the album route, "3" opens the live detail route, type "2" opens the video play route,
 * and anything else opens the detail route. Each route is keyed by the item's quoteId or id. When
 * navController is null, a click does nothing.
 */
package com.example.hsy.page.Home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.hsy.network.infoRespVOS
import com.example.hsy.page.buildVideoPlayRoute

@Composable
private fun LazyItemScope.InfoCardItemContent(
    infoList: Array<infoRespVOS>,
    cardWidth: Dp,
    cardHeight: Dp,
    navController: NavController?,
    index: Int,
) {
    // index must be within infoList, or the array access throws.
    val info = infoList[index]
    Card(
        modifier =
            Modifier
                .width(cardWidth)
                .height(cardHeight)
                .clickable {
                    // 图文：quoteType=0，使用引用ID（quoteId）跳转到图集详情页 album/{quoteId}
                    if (info.quoteType == "0") {
                        navController?.navigate("album/${info.quoteId}")
                    } else if (info.quoteType == "3") {
                        // The quoteId is passed as the liveRoomId query parameter.
                        val route = "live_detail?liveRoomId=${info.quoteId}"
                        navController?.navigate(route)
                    } else if (info.type == "2") {
                        // Only a quoted item with quoteType "1" uses quoteId: quote=true with
                        // quoteType="1" gives quoteId, while quote=false gives id. Items with
                        // quoteType "0" or "3" are matched by the earlier branches and never reach
                        // this one.
                        val targetId = if (info.quote && info.quoteType == "1") info.quoteId else info.id
                        val route = buildVideoPlayRoute(targetId, info.videoId, info.titleUrl, info.title)
                        navController?.navigate(route)
                    } else {
                        // 其他类型跳转到详情页
                        navController?.navigate("detail/${info.id}")
                    }
                },
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // The same titleUrl that is passed to the video route is loaded here and cropped to fill
        // the card.
        AsyncImage(
            model = info.titleUrl,
            contentDescription = "图片",
            modifier =
                Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
