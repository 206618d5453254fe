package com.example.hsy.page.Search

import androidx.compose.runtime.MutableState
import com.example.hsy.viewmodel.SearchModel.SearchInfoModel

/**
 * 刷新搜索效果
 * 刷新搜索数据
 *
 * @param searchVm 搜索视图模型
 * @param searchText 搜索文本状态
 */
suspend fun refreshSearchEffect(
    searchVm: SearchInfoModel,
    searchText: MutableState<String>
) {
    // 触发刷新搜索
    searchVm.refresh(searchText.value, "1")
}
