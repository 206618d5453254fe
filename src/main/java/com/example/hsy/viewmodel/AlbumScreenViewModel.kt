/*
 * Loads one album's header and a paged list of its items, 10 per page, and exposes both, with
 * loading, refresh, load-more, error and has-more flags, as StateFlows. load delegates to refresh,
 * which sets the album id and rebuilds the list; loadMore then appends the next page. Both share
 * currentPage and currentAlbumId, so loadMore does nothing until refresh has stored an album id.
 */
package com.example.hsy.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.albumInfo
import com.example.hsy.network.infoRespVOS
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AlbumScreenViewModel : ViewModel() {
    private val repo = ApiRepository()

    private val _headerState = MutableStateFlow<albumInfo?>(null)
    val headerState: StateFlow<albumInfo?> = _headerState

    private val _itemsState = MutableStateFlow<List<infoRespVOS>>(emptyList())
    val itemsState: StateFlow<List<infoRespVOS>> = _itemsState


    private val _loadingState = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = _loadingState

    private val _errorState = MutableStateFlow<String?>(null)
    val errorState: StateFlow<String?> = _errorState

    // 刷新状态
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    // 加载更多状态
    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore

    // 是否还有更多数据
    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore

    // 当前页码
    private var currentPage = 1

    // 保存当前专辑ID
    private var currentAlbumId: String? = null

    /**
     * Skips the fetch whenever any items are already held; the albumId passed in is not compared
     * with the stored one.
     */
    fun load(albumId: String) {
        // 如果已有数据，不再重复加载
        if (_itemsState.value.isNotEmpty()) {
            return
        }

        refresh(albumId)
    }

    /**
     * 刷新数据，重新加载到刷新前的页码为止
     */
    fun refresh(albumId: String) {
        currentAlbumId = albumId
        // The page reached before the refresh is kept so the same depth can be fetched again;
        // after two successful loadMore calls it is 3, and pages 1 to 3 are requested.
        val originalPage = currentPage
        currentPage = 1

        viewModelScope.launch {
            _loadingState.value = true
            _isRefreshing.value = true
            _errorState.value = null
            var more = true

            try {
                // 加载专辑的 header
                val headerResp = repo.getAlbumHeader(albumId)
                val header = headerResp?.list?.firstOrNull()
                _headerState.value = header

                val infoResp = repo.getAlbumInfo(albumId, "1", "10")
                val items = infoResp?.list?.toList() ?: emptyList()

                // A list still on the first page, or one never paged, only needs the first
                // response.
                if (originalPage <= 1) {
                    _itemsState.value = items
                    // Only a full page of 10 suggests another page exists; 7 items sets hasMore to
                    // false.
                    more = items.size == 10
                } else {
                    // 依次重新加载此前已加载过的各页，遇到不满一页时停止
                    val allItems = ArrayList<infoRespVOS>()
                    allItems.addAll(items)
                    // Each page is requested in sequence; a short page ends the loop early and
                    // leaves currentPage on that page.
                    for (page in 2..originalPage) {
                        val pageResp = repo.getAlbumInfo(albumId, page.toString(), "10")
                        val pageItems = pageResp?.list?.toList() ?: emptyList()
                        allItems.addAll(pageItems)
                        // loadMore goes on after the last page reloaded.
                        currentPage = page
                        if (pageItems.size < 10) {
                            more = false
                            break
                        }
                    }
                    _itemsState.value = allItems
                }

            } catch (e: Exception) {
                Log.e("AlbumScreenViewModel", "刷新数据失败: ${e.message}")
                _errorState.value = e.message
                // The previous items stay, and so does the page that they reach.
                currentPage = originalPage
            } finally {
                _isRefreshing.value = false
                _loadingState.value = false
                // This runs on failure too, where more is still true, so paging stays enabled
                // after an error.
                _hasMore.value = more
            }
        }
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        // Blocks a second request while one is running, a list known to be complete, and a call
        // made before any refresh.
        if (!_hasMore.value || _isLoadingMore.value || currentAlbumId == null) {
            return
        }

        viewModelScope.launch {
            _isLoadingMore.value = true
            var more = true

            try {
                // The page is advanced before the request so the next page is asked for, and the
                // catch below undoes it.
                currentPage++

                val infoResp = repo.getAlbumInfo(currentAlbumId!!, currentPage.toString(), "10")
                val newItems = infoResp?.list?.toList() ?: emptyList()

                // The current list is copied and extended, and the new list is assigned to the
                // StateFlow so it emits the longer list.
                val currentItems = _itemsState.value.toMutableList()
                currentItems.addAll(newItems)
                _itemsState.value = currentItems

                more = newItems.size == 10

            } catch (e: Exception) {
                Log.e("AlbumScreenViewModel", "加载更多数据失败: ${e.message}")
                _errorState.value = e.message
                currentPage-- // 失败时回退页码
            } finally {
                _isLoadingMore.value = false
                _hasMore.value = more
            }
        }
    }
}
