/*
 * Loads a paginated item list for one plate id through ApiRepository and exposes title, style id,
 * items, loading, error and paging flags as StateFlows. load calls refresh only when no items are
 * held, refresh rebuilds every page up to currentPage, and loadMore appends the next page.
 * loadMore does nothing until refresh has set currentPlateId. Failures surface as the exception
 * message in errorState.
 */
package com.example.hsy.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.infoRespVOS
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class NewsTopicDetailViewModel : ViewModel() {
    private val repo = ApiRepository()

    /**
     * Set by refresh. loadMore reads this instead of its own argument and returns early while it
     * is null.
     */
    private var currentPlateId: Int? = null

    private val _titleState = MutableStateFlow<String?>(null)
    val titleState: StateFlow<String?> = _titleState

    private val _itemsState = MutableStateFlow<List<infoRespVOS>>(emptyList())
    val itemsState: StateFlow<List<infoRespVOS>> = _itemsState
    private val _styleIdState = MutableStateFlow<Int?>(null)
    val styleIdState: StateFlow<Int?> = _styleIdState

    private val _loadingState = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = _loadingState

    private val _errorState = MutableStateFlow<String?>(null)
    val errorState: StateFlow<String?> = _errorState

    // 下拉刷新状态
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    // 加载更多状态
    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore

    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore

    /**
     * Highest page merged into itemsState. Only loadMore changes it, and refresh reuses it to
     * rebuild the same span.
     */
    private var currentPage = 1

    fun refresh(plateId: Int) {
        currentPlateId = plateId
        // 通过 pageSize=10，模拟“当前页数”的全部内容
        val page = currentPage
        viewModelScope.launch {
            _isRefreshing.value = true
            _errorState.value = null
            try {
                val response = repo.getAllMessageSecond(plateId, pageNo = 1, pageSize = 10)
                // Title and style id come only from the page 1 response, and a null response
                // clears both.
                _titleState.value = response?.name
                _styleIdState.value = response?.styleId
                if (page <= 1) {
                    // 第一页：直接替换为第一页数据
                    _itemsState.value = response?.infoRespVOS?.toList() ?: emptyList()
                    _hasMore.value = true
                } else {
                    // 已加载到第 page 页：需要把 2..page 的数据都合并起来
                    val allItems = ArrayList<infoRespVOS>()
                    allItems.addAll(response?.infoRespVOS?.toList() ?: emptyList())
                    // Only an empty page in the reload ends paging again.
                    _hasMore.value = true
                    // Example: with currentPage 3, pages 2 and 3 are fetched in turn after page 1,
                    // giving up to 30 items. An empty page 2 ends the loop, and page 3 is never
                    // requested.
                    for (p in 2..page) {
                        val pageResponse = repo.getAllMessageSecond(plateId, pageNo = p, pageSize = 10)
                        val list = pageResponse?.infoRespVOS?.toList() ?: emptyList()
                        allItems.addAll(list)
                        if (list.isEmpty()) {
                            _hasMore.value = false
                            break
                        }
                    }
                    _itemsState.value = allItems
                }
            } catch (e: Exception) {
                _errorState.value = e.message
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    fun loadMore(plateId: Int) {
        // Returns while a load is running, after an empty page has ended paging, or before any
        // refresh.
        if (!_hasMore.value || _isLoadingMore.value || currentPlateId == null) return
        viewModelScope.launch {
            _isLoadingMore.value = true
            try {
                // Incremented before the request, and the catch block undoes it so a retry asks
                // for the same page.
                currentPage += 1
                val response =
                    repo.getAllMessageSecond(currentPlateId!!, pageNo = currentPage, pageSize = 10)
                Log.d("NewsTopicDetailViewModel","${response}")
                val merged = _itemsState.value.toMutableList()
                val newItems = response?.infoRespVOS?.toList() ?: emptyList()
                merged.addAll(newItems)
                _itemsState.value = merged
                // Only an empty page ends paging. A short but non-empty page leaves hasMore true.
                if (newItems.isEmpty()) {
                    _hasMore.value = false
                }
            } catch (e: Exception) {
                _errorState.value = e.message
                currentPage -= 1
            } finally {
                _isLoadingMore.value = false
            }
        }
    }

    fun load(plateId: Int) {
        // 首次进入或已有数据时：进入时如果已存在数据则不重复刷新
        if (_itemsState.value.isNotEmpty()) return
        // Items that are already held are kept, so reopening the screen does not reset it to page
        // 1.
        refresh(plateId)
    }
}
