/*
 * Small composables for a list's states: a red spinner while an album first loads, a divider
 * between video rows, and centred grey hints for an empty list, a page being fetched and the end
 * of the list. EmptyState and NoMoreHint both go through the private ListHint, so both hints keep
 * the same 24dp padding and 12sp grey text.
 */
package com.example.hsy.page.Home.Detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.hsy.util.ColorUtils

// 列表的加载、空、加载更多与到底提示

@Composable
fun AlbumSkeleton() = Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
    CircularProgressIndicator(color = ColorUtils.hexToColor("#E60012"))
}

@Composable
fun VideoListDivider() = HorizontalDivider(Modifier.padding(vertical = 12.dp), color = ColorUtils.hexToColor("#E5E5E5"))

@Composable
fun EmptyState() = ListHint("暂无数据")

@Composable
fun LoadingMoreIndicator() = Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
    // This spinner is smaller, thinner and grey, unlike the first-load one, so it fits under the
    // last row of a list that is already showing.
    CircularProgressIndicator(Modifier.size(20.dp), color = Color.Gray, strokeWidth = 2.dp)
}

@Composable
fun NoMoreHint() = ListHint("没有更多了")

@Composable
private fun ListHint(text: String) = Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
    Text(text, color = Color.Gray, fontSize = 12.sp)
}
