package com.example.hsy.page.Search

import android.util.Log
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.example.hsy.util.ColorUtils

/**
 * 标签页内容
 * 渲染搜索结果的不同标签页
 * @param tabs 标签列表
 * @param selectedTabIndex 选中的标签索引状态
 */
@Composable
internal fun TabsContent(
    tabs: List<String>,
    selectedTabIndex: MutableState<Int>
) {
    // 遍历所有标签
    tabs.forEachIndexed { index, title ->
        Tab(
            // 检查当前标签是否选中
            selected = selectedTabIndex.value == index,
            onClick = {
                // 更新选中标签索引
                selectedTabIndex.value = index
                // 记录标签切换日志
                Log.d("SearchScreen", "切换到标签: $title")
            },
            text = { TabTitleContent(title, selectedTabIndex, index) },
            // 选中内容颜色
            selectedContentColor = ColorUtils.hexToColor("#E60012"),
            // 未选中内容颜色
            unselectedContentColor = Color.Gray
        )
    }
}
