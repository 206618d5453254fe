/*
 * Holds the state of a paged video search and fetches pages from ApiRepository inside
 * viewModelScope. Each public method launches a coroutine that raises a busy flag, requests one
 * page, writes the list, hasMore or an error message into the private MutableStateFlows, and
 * lowers the flag in finally. Observers see only the read-only StateFlow views. The page counter
 * and the stored title and type are plain fields shared by all three methods.
 */
package com.example.hsy.viewmodel.SearchModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.infoRespVOS
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SearchVideoModel : ViewModel() {
    private val repo = ApiRepository()

    // 状态管理
    private val _videoItemsState = MutableStateFlow<List<infoRespVOS>>(emptyList())
    val videoItemsState: StateFlow<List<infoRespVOS>> = _videoItemsState

    private val _loadingState = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = _loadingState

    private val _errorState = MutableStateFlow<String?>(null)
    val errorState: StateFlow<String?> = _errorState

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore

    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore

    // 分页相关
    private var currentPage = 1
    /**
     * Set by loadInitialData and refresh, but only refresh compares them; loadMore uses its own
     * arguments.
     */
    private var currentSearchTitle = ""
    private var currentSearchType = ""

    // 初始加载数据
    fun loadInitialData(title: String, type: String) {
        // Fetches only while nothing is loaded and no initial load is running, so repeated calls
        // do not refetch; currentPage is left untouched.
        if (_videoItemsState.value.isEmpty() && !_loadingState.value) {
            currentSearchTitle = title
            currentSearchType = type
            viewModelScope.launch {
                _loadingState.value = true
                _errorState.value = null
                try {
                    val searchPage = repo.getSearchPage(title, type, 1)
                    if (searchPage != null) {
                        _videoItemsState.value = searchPage.list.toList()
                        // An empty first page turns hasMore off, so loadMore does nothing until a
                        // refresh turns it back on.
                        _hasMore.value = searchPage.list.toList().isNotEmpty()
                    } else {
                        _hasMore.value = false
                    }
                } catch (e: Exception) {
                    Log.e("VideoViewModel", "加载视频数据失败", e)
                    // The list stays empty on failure, so a later call passes the guard again and
                    // retries.
                    _errorState.value = "加载失败，请重试"
                } finally {
                    _loadingState.value = false
                }
            }
        }
    }

    // 刷新数据
    fun refresh(title: String, type: String) {
        // A changed query clears the old results and pagination at once, before the fetch, so old
        // items are not shown under the new query.
        if (title != currentSearchTitle || type != currentSearchType) {
            currentPage = 1
            currentSearchTitle = title
            currentSearchType = type
            _videoItemsState.value = emptyList()
            _hasMore.value = true
        }
        viewModelScope.launch {
            _isRefreshing.value = true
            _errorState.value = null
            try {
                // Reset even when the query is unchanged, so the next loadMore asks for page 2.
                currentPage = 1
                val searchPage = repo.getSearchPage(title, type, currentPage)
                if (searchPage != null) {
                    _videoItemsState.value = searchPage.list.toList()
                    _hasMore.value = searchPage.list.toList().isNotEmpty()
                } else {
                    _videoItemsState.value = emptyList()
                    _hasMore.value = false
                }
            } catch (e: Exception) {
                Log.e("VideoViewModel", "刷新视频数据失败", e)
                _errorState.value = "刷新失败，请重试"
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    // 加载更多数据
    fun loadMore(title: String, type: String) {
        // Skipped when the last page is known or an append is already running.
        if (_hasMore.value && !_isLoadingMore.value) {
            viewModelScope.launch {
                _isLoadingMore.value = true
                try {
                    // Advanced before the request and stepped back on a null page or an exception.
                    // For example, if page 3 fails, the counter returns to 2 and the next call
                    // asks for page 3 again.
                    currentPage++
                    val searchPage = repo.getSearchPage(title, type, currentPage)
                    if (searchPage != null) {
                        // Builds a new list so the StateFlow receives a different value and emits
                        // it.
                        val currentItems = _videoItemsState.value.toMutableList()
                        currentItems.addAll(searchPage.list.toList())
                        _videoItemsState.value = currentItems
                        // An empty page is past the end, as in refresh.
                        _hasMore.value = searchPage.list.toList().isNotEmpty()
                    } else {
                        _hasMore.value = false
                        currentPage--
                    }
                } catch (e: Exception) {
                    Log.e("VideoViewModel", "加载更多视频数据失败", e)
                    // Loaded items and hasMore are kept, so the user can retry from the same
                    // point.
                    _errorState.value = "加载更多失败，请重试"
                    currentPage--
                } finally {
                    _isLoadingMore.value = false
                }
            }
        }
    }
}
