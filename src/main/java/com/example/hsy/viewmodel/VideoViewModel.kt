/*
 * Keeps two separately paged lists, video info items and live rooms, and publishes each list with
 * its loading, refresh, load-more, error and has-more flags as read-only StateFlows. Every public
 * method starts a coroutine in viewModelScope, calls ApiRepository, and writes results back into
 * the private mutable flows. The two lists share only the repository; each keeps its own page
 * counter and flags. Load-more moves its counter forward before the request and moves it back when
 * nothing is appended, so the counter always names the last page merged into the list.
 */
package com.example.hsy.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.LiveRoom
import com.example.hsy.network.infoRespVOS
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class VideoViewModel : ViewModel() {

    /**
     * One repository per view model, used by every load, refresh and viewer-count call.
     */
    private val repo = ApiRepository()

    private val _videoItemsState = MutableStateFlow<List<infoRespVOS>>(emptyList())
    val videoItemsState: StateFlow<List<infoRespVOS>> = _videoItemsState

    // 直播相关状态
    private val _liveRoomItemsState = MutableStateFlow<List<LiveRoom>>(emptyList())
    val liveRoomItemsState: StateFlow<List<LiveRoom>> = _liveRoomItemsState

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

    // 直播页自己的加载、错误、刷新、加载更多与是否还有更多状态
    private val _liveLoadingState = MutableStateFlow(false)
    val liveLoadingState: StateFlow<Boolean> = _liveLoadingState

    private val _liveErrorState = MutableStateFlow<String?>(null)
    val liveErrorState: StateFlow<String?> = _liveErrorState

    private val _isLiveRefreshing = MutableStateFlow(false)
    val isLiveRefreshing: StateFlow<Boolean> = _isLiveRefreshing

    private val _isLiveLoadingMore = MutableStateFlow(false)
    val isLiveLoadingMore: StateFlow<Boolean> = _isLiveLoadingMore

    private val _liveHasMore = MutableStateFlow(true)
    val liveHasMore: StateFlow<Boolean> = _liveHasMore

    /**
     * Last video page merged into the list; loadInitialData requests page 1 directly and does not
     * change this counter.
     */
    private var currentPage = 1
    private var currentLivePage = 1



    /**
     * 加载初始数据
     */
    fun loadInitialData() {
        // Skip if items already exist or a load is running.
        if (_videoItemsState.value.isNotEmpty() || _loadingState.value) return

        viewModelScope.launch {
            _loadingState.value = true
            _errorState.value = null

            try {
                val plate = repo.getInfoPage(1)
                plate?.let {
                    // A page whose list is null shows as an empty list. Has-more still becomes
                    // true, so the first loadMore asks for page 2.
                    _videoItemsState.value = it.list?.toList() ?: emptyList()
                    // Video pages carry no total, so paging ends only when a page comes back null
                    // or empty.
                    _hasMore.value = true // 假设有更多数据
                } ?: run {
                    // A null first page leaves the list empty and stops loadMore until refresh
                    // sets has-more back to true.
                    _hasMore.value = false
                }
            } catch (e: Exception) {
                Log.e("VideoViewModel", "加载视频数据失败", e)
                _errorState.value = "加载失败，请重试"
            } finally {
                _loadingState.value = false
            }
        }
    }

    /**
     * 下拉刷新 - 重新加载第一页数据
     */
    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            _errorState.value = null

            try {
                // Resetting the counter makes the next loadMore request page 2, whatever page had
                // been reached before.
                currentPage = 1
                val plate = repo.getInfoPage(currentPage)
                plate?.let {
                    _videoItemsState.value = it.list?.toList() ?: emptyList()
                    _hasMore.value = true
                } ?: run {
                    // Unlike the initial load, a null answer here clears items that were already
                    // shown.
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

    /**
     * 上拉加载更多
     */
    fun loadMore() {
        // Without this check, a second scroll event during a request would fetch the next page
        // twice.
        if (!_hasMore.value || _isLoadingMore.value) return

        viewModelScope.launch {
            _isLoadingMore.value = true

            try {
                // The page is advanced before the call. For example, with currentPage 3 this
                // requests page 4; if page 4 is null or empty, the counter returns to 3 and
                // has-more turns off.
                currentPage++
                // An empty page is past the end, like a null answer.
                val plate = repo.getInfoPage(currentPage)?.takeIf { !it.list.isNullOrEmpty() }
                plate?.let {
                    // A new list is built and assigned because the StateFlow only emits when the
                    // new value differs from the old one.
                    val currentList = _videoItemsState.value.toMutableList()
                    currentList.addAll(it.list?.toList() ?: emptyList())
                    _videoItemsState.value = currentList
                } ?: run {
                    _hasMore.value = false
                    currentPage-- // 回退页码
                }
            } catch (e: Exception) {
                Log.e("VideoViewModel", "加载更多视频数据失败", e)
                _errorState.value = "加载更多失败，请重试"
                // The counter rolls back but has-more stays true, so the next loadMore retries the
                // same page.
                currentPage-- // 回退页码
            } finally {
                _isLoadingMore.value = false
            }
        }
    }

    /**
     * 加载初始直播数据
     */
    fun loadLiveInitialData() {
        if (_liveRoomItemsState.value.isNotEmpty() || _liveLoadingState.value) return

        viewModelScope.launch {
            _liveLoadingState.value = true
            _liveErrorState.value = null

            try {
                currentLivePage = 1
                // Live pages hold 10 rooms, and the total the server returns decides when paging
                // ends.
                val livePage = repo.getLiveRoomPage(currentLivePage, 10) // 每页10条
                livePage?.let {
                    _liveRoomItemsState.value = it.list?.toList() ?: emptyList()
                    // The elvis operator binds tighter than the comparison, so this reads total >
                    // (size ?: 0). With total 25 and 10 rooms the result is true; a null total
                    // counts as 0, which gives false.
                    _liveHasMore.value = (it.total ?: 0) > it.list?.size ?: 0
                } ?: run {
                    _liveHasMore.value = false
                }
            } catch (e: Exception) {
                Log.e("VideoViewModel", "加载直播数据失败", e)
                _liveErrorState.value = "加载失败，请重试"
            } finally {
                _liveLoadingState.value = false
            }
        }
    }

    /**
     * 刷新直播数据
     */
    fun refreshLive() {
        viewModelScope.launch {
            _isLiveRefreshing.value = true
            _liveErrorState.value = null

            try {
                currentLivePage = 1
                // The refresh uses the same page size and has-more rule as the initial live load,
                // but it has no guard, so it runs even while another load is running.
                val livePage = repo.getLiveRoomPage(currentLivePage, 10) // 每页10条
                livePage?.let {
                    _liveRoomItemsState.value = it.list?.toList() ?: emptyList()
                    _liveHasMore.value = (it.total ?: 0) > it.list?.size ?: 0
                } ?: run {
                    _liveRoomItemsState.value = emptyList()
                    _liveHasMore.value = false
                }
            } catch (e: Exception) {
                Log.e("VideoViewModel", "刷新直播数据失败", e)
                _liveErrorState.value = "刷新失败，请重试"
            } finally {
                _isLiveRefreshing.value = false
            }
        }
    }

    /**
     * 加载更多直播数据
     */
    fun loadMoreLive() {
        if (!_liveHasMore.value || _isLiveLoadingMore.value) return

        viewModelScope.launch {
            _isLiveLoadingMore.value = true

            try {
                currentLivePage++
                val livePage = repo.getLiveRoomPage(currentLivePage, 10) // 每页10条
                livePage?.let {
                    val currentList = _liveRoomItemsState.value.toMutableList()
                    currentList.addAll(it.list?.toList() ?: emptyList())
                    _liveRoomItemsState.value = currentList
                    // The total is compared with the merged count, not with the page size. With
                    // total 25, the pages bring the list to 10, 20 and then 25 rooms, and after
                    // the third page this is false.
                    _liveHasMore.value = (it.total ?: 0) > currentList.size
                } ?: run {
                    _liveHasMore.value = false
                    // Only a null page rolls the counter back. A non-null page with no rooms keeps
                    // the advanced counter and decides has-more from the total.
                    currentLivePage-- // 回退页码
                }
            } catch (e: Exception) {
                Log.e("VideoViewModel", "加载更多直播数据失败", e)
                _liveErrorState.value = "加载更多失败，请重试"
                currentLivePage-- // 回退页码
            } finally {
                _isLiveLoadingMore.value = false
            }
        }
    }

    /**
     * 增加直播间现有人数
     */
    fun increaseCurrentViewerCount(liveRoomId: Int) {
        // Nothing is retried and no state flow changes; the call's result and any exception are
        // only written to the log.
        viewModelScope.launch {
            try {
                Log.d("VideoViewModel", "开始增加直播间现有人数: liveRoomId=$liveRoomId")
                val success = repo.increaseCurrentViewerCount(liveRoomId)
                Log.d("VideoViewModel", "增加直播间现有人数: ${if (success) "成功" else "失败"}")
            } catch (e: Exception) {
                Log.e("VideoViewModel", "增加直播间现有人数异常: ${e.message}", e)
            }
        }
    }
}
