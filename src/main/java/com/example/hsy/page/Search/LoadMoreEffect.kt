package com.example.hsy.page.Search

import androidx.compose.runtime.MutableState
import com.example.hsy.viewmodel.SearchModel.SearchInfoModel

/**
 * 加载更多搜索结果效果
 *
 * @param searchVm 搜索视图模型
 * @param searchText 搜索文本状态
 */
suspend fun loadMoreEffect(
    searchVm: SearchInfoModel,
    searchText: MutableState<String>
) {
    // 触发加载更多搜索结果
    searchVm.loadMore(searchText.value, "1")
}
