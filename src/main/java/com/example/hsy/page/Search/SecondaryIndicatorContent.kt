/*
 * Draws the red underline for a tab row under the tab whose index selectedTabIndex holds. Because
 * the index comes from that shared state, the underline moves whenever the state changes.
 */
package com.example.hsy.page.Search

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TabIndicatorScope
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 次级指示器内容
 * 显示标签页下方的指示器
 * @param selectedTabIndex 选中的标签索引状态
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TabIndicatorScope.SecondaryIndicatorContent(selectedTabIndex: MutableState<Int>) {
    // With matchContentSize set to false, the indicator spans the whole tab width, and the 16dp
    // padding then insets it from both tab edges.
    TabRowDefaults.SecondaryIndicator(
        // 应用指示器偏移
        modifier = Modifier
            .tabIndicatorOffset(selectedTabIndex.value, matchContentSize = false)
            .padding(horizontal = 16.dp),
        // 指示器颜色
        color = Color.Red
    )
}
