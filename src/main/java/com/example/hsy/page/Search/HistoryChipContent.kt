package com.example.hsy.page.Search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.hsy.util.ColorUtils
import com.example.hsy.viewmodel.SearchModel.SearchInfoModel

/**
 * 历史标签内容
 * 展示历史搜索记录，点击可快速搜索
 * @param searchHistory 搜索历史记录
 * @param searchVm 搜索视图模型
 * @param keyboardController 软键盘控制器
 * @param searchText 搜索文本状态
 * @param isHistoryVisible 历史记录可见性状态
 * @param selectedTabIndex 选中的标签索引状态
 * @param isContentVisible 内容可见性状态
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowRowScope.HistoryChipContent(
    searchHistory: MutableState<List<String>>,
    searchVm: SearchInfoModel,
    keyboardController: SoftwareKeyboardController?,
    searchText: MutableState<String>,
    isHistoryVisible: MutableState<Boolean>,
    selectedTabIndex: MutableState<Int>,
    isContentVisible: MutableState<Boolean>
) {
    // 遍历历史记录列表
    searchHistory.value.forEach { history ->
        // 每个历史记录项：使用行布局确保垂直居中
        Row(
            modifier = Modifier
                // 圆角背景
                .background(ColorUtils.hexToColor("#F5F5F5"), RoundedCornerShape(16.dp))
                // 内边距（水平16dp，垂直8dp）
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clickable {
                    // 更新搜索文本状态
                    searchText.value = history
                    // 执行搜索并跳转
                    performSearch(
                        history, // 搜索关键词
                        isHistoryVisible, selectedTabIndex, isContentVisible, searchVm
                    )
                    // 隐藏软键盘
                    keyboardController?.hide()
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 历史记录文本
            Text(
                text = history,
                color = ColorUtils.hexToColor("#666666"),
                fontSize = 14.sp
            )
        }
    }
}
