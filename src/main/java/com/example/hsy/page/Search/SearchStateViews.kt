/*
 * Small stateless composables for the states of the search list. The pull-to-refresh and load-more
 * rows share ProgressRow and differ only in their text, and a centred spinner covers the first
 * load. InformationView lays out result cards and routes their clicks. Two text views cover the
 * empty, failed and end-of-list cases.
 */
package com.example.hsy.page.Search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.example.hsy.components.ArticleCard
import com.example.hsy.network.infoRespVOS
import com.example.hsy.page.buildVideoPlayRoute
import com.example.hsy.util.ColorUtils.hexToColor
import com.example.hsy.util.getStyle

// 带文字的小号加载圈
@Composable
private fun ProgressRow(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spinner is 18.dp with a 2.dp stroke, and the label after it gets 8.dp start padding.
        // The Row's Center arrangement keeps both centred together as one group.
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = hexToColor("#FB3C3C"))
        Text(text, modifier = Modifier.padding(start = 8.dp), color = hexToColor("#999999"), fontSize = 14.sp)
    }
}

// 下拉刷新头部
@Composable
fun RefreshView() = ProgressRow("正在刷新...")

// 上拉加载更多底部
@Composable
fun LoadMoreView() = ProgressRow("正在加载...")

// 首次搜索加载中
@Composable
fun LoadingIndicator() {
    // The default-size spinner is centred in a full-width box with 32.dp padding, so it sits in
    // the middle of the space where results will appear.
    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = hexToColor("#FB3C3C"))
    }
}

// 资讯搜索结果列表，点击跳转与首页一致
@Composable
fun InformationView(items: State<List<infoRespVOS>>, navController: NavHostController) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Reading items.value subscribes this composable, so a new list recomposes it. Every item
        // is composed at once inside a plain Column rather than lazily, so the whole list is built
        // even when only part of it is on screen.
        items.value.forEach { item ->
            ArticleCard(item, {
                // The branches are checked in order and the first match wins. quoteType 0 goes to
                // the album route and 3 to live detail before type is looked at. So an item with
                // quoteType 3 and type 2 opens live detail, not the video page.
                if (item.quoteType == "0") {
                    navController.navigate("album/${item.quoteId}")
                } else if (item.quoteType == "3") {
                    navController.navigate("live_detail?liveRoomId=${item.quoteId}")
                } else if (item.type == "2") {
                    // A quoted item with quoteType 1 opens the quoted page, and any other item
                    // uses its own id. Example: quote true, quoteType 1, quoteId 88 and id 12 give
                    // 88, and with quote false the result is 12.
                    val videoPageId = if (item.quote && item.quoteType == "1") item.quoteId else item.id
                    navController.navigate(buildVideoPlayRoute(videoPageId, item.videoId, item.titleUrl, item.title))
                } else {
                    navController.navigate("detail/${item.id}")
                }
            }, item.getStyle())
        }
    }
}

// 无搜索结果或加载失败
@Composable
fun ErrorView(isSearchView: Boolean) {
    // isSearchView chooses the no-results text when true and the load-failed text when false. Both
    // use the same grey 14.sp centred style.
    Text(
        text = if (isSearchView) "暂无相关搜索结果" else "加载失败，请重试",
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        color = hexToColor("#999999"),
        fontSize = 14.sp,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center
    )
}

// 没有更多数据
@Composable
fun NoMoreDataView() {
    Text(
        text = "没有更多了",
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        color = hexToColor("#999999"),
        fontSize = 12.sp,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center
    )
}
