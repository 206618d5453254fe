package com.example.hsy.page.Search

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * 标签标题内容
 * 显示标签标题
 * @param title 标签标题
 * @param selectedTabIndex 选中的标签索引状态
 * @param index 当前标签索引
 */
@Composable
internal fun TabTitleContent(title: String, selectedTabIndex: MutableState<Int>, index: Int) {
    // 标签标题
    Text(
        text = title,
        fontSize = 16.sp,
        // 选中时加粗，未选中时正常显示
        fontWeight = if (selectedTabIndex.value == index) FontWeight.Bold else FontWeight.Normal
    )
}
