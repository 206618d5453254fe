/*
 * Holds the home screen's data as StateFlows and fills them from ApiRepository in viewModelScope
 * coroutines, with the network calls run on Dispatchers.IO. getPlateList loads the plate list.
 * getPlateAllMessage loads page 1 of one plate's content, fills in entries flagged relVideoPlate
 * through a second request, and sets up that id's pagination state. loadMore needs that state for
 * the same id: it fetches the stored next page, appends it to the cached content and advances the
 * page number.
 */
package com.example.hsy.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.Plate
import com.example.hsy.network.PlateRespVOs
import com.example.hsy.network.infoRespVOS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class HomeViewModel : ViewModel() {
    private val apiRepository = ApiRepository()
    // 首页板块列表 StateFlow
    private val _platesState = MutableStateFlow<List<Plate>?>(null)
    val platesState: StateFlow<List<Plate>?> = _platesState

    // 所有板块的详情数据 StateFlow
    private val _plateContentState = MutableStateFlow<PlateRespVOs?>(null)
    
    // 按板块ID存储的详情数据
    private val _plateContentById = MutableStateFlow<Map<Int,  PlateRespVOs?>>(emptyMap())
    /**
     * Keyed by plate id; a value can be null when the page-1 request returned null.
     */
    val plateContentById: StateFlow<Map<Int,  PlateRespVOs?>> = _plateContentById
    
    // 分页状态管理 - 按板块ID存储分页信息
    private val _paginationState = MutableStateFlow<Map<Int, PlatePaginationState>>(emptyMap())
    /**
     * Entries exist only after getPlateAllMessage; pageNo holds the page that loadMore will
     * request next, not the last one loaded.
     */
    val paginationState: StateFlow<Map<Int, PlatePaginationState>> = _paginationState
    
    /**
     * Shared by getPlateList and getPlateAllMessage; loadMore reports its progress through
     * isLoadingMore in the pagination entry instead.
     */
    private val _loadingState = MutableStateFlow<Boolean>(false)
    val loadingState: StateFlow<Boolean> = _loadingState

    private val _errorState = MutableStateFlow<String?>(null)

    fun getPlateList() {
        viewModelScope.launch {
            // Set before the request and reset in finally, so the flag clears on success and on
            // failure alike.
            _loadingState.value = true
            _errorState.value = null
            try {
                // 使用 Dispatchers.IO 在 IO 线程执行网络请求
                val result = withContext(Dispatchers.IO) {
                    apiRepository.getPlateList()
                }
                _platesState.value = result
                Log.d("HomeViewModel", "获取到版面列表: $result")
            } catch (e: Exception) {
                // A failure leaves the previous plate list in place; only the error message
                // changes.
                _errorState.value = "请求异常: ${e.message}"
                Log.e("HomeViewModel", "获取版面列表错误", e)
            } finally {
                _loadingState.value = false
            }
        }
    }

    fun getPlateAllMessage(id: Int) {
        viewModelScope.launch {
            _loadingState.value = true
            _errorState.value = null
            try {
                // 使用 Dispatchers.IO 在 IO 线程执行网络请求
                val result = withContext(Dispatchers.IO) {
                    // Always page 1: this call is the refresh that restarts pagination for the id.
                    apiRepository.getPlateAllMessage(id, 1)
                }
                Log.d("HomeViewModel", "获取到版面内容(刷新): id=$id, result=${result?.list?.size}条, total=${result?.total}")
                
                // 处理相关视频版块
                result?.let { processRelVideoPlates(it) }
                // 计算并初始化分页状态
                val hasMore = calculateHasMore(result, 2)
                // Page 1 is loaded, so the next page to fetch is 2, and false marks that no
                // load-more is running; with total 8 and pageSize 3, 1*3 < 8 gives hasMore true.
                val paginationState = PlatePaginationState(result, 2, hasMore, false)
                // Building a new map and assigning it gives the StateFlow a value unequal to the
                // old one; mutating the existing map in place would not emit.
                _paginationState.value = _paginationState.value.toMutableMap().apply {
                    this[id] = paginationState
                }
                
                // Holds only the most recent refresh, whatever its id.
                _plateContentState.value = result
                
                // 将结果存储到按ID分类的Map中
                _plateContentById.value = _plateContentById.value.toMutableMap().apply {
                    // Replaces any pages merged earlier by loadMore, so a refresh drops appended
                    // items.
                    this[id] = result
                }
            } catch (e: Exception) {
                _errorState.value = "请求异常: ${e.message}"
                Log.e("HomeViewModel", "获取版面内容错误", e)
            } finally {
                _loadingState.value = false
            }
        }
    }

    /**
     * 加载指定板块的更多分页数据
     * @param id 板块ID
     */
    fun loadMore(id: Int) {
        // Pagination state only exists after getPlateAllMessage has loaded page 1, so loadMore
        // does nothing for an id that was never refreshed.
        val currentPagination = _paginationState.value[id]
        // This check and the switch to loading below run on the caller's thread before the launch,
        // so a second call before the first finishes is skipped instead of fetching the same page
        // twice.
        if (currentPagination == null || !currentPagination.hasMore || currentPagination.isLoadingMore) {
            Log.d("HomeViewModel", "loadMore 被跳过: id=$id, state=$currentPagination")
            return
        }
        
        // 设置正在加载更多状态
        _paginationState.value = _paginationState.value.toMutableMap().apply {
            this[id] = currentPagination.copy(isLoadingMore = true)
        }
        
        viewModelScope.launch {
            try {
                // 获取下一页数据
                val nextPageNo = currentPagination.pageNo
                val result = withContext(Dispatchers.IO) {
                    apiRepository.getPlateAllMessage(id, nextPageNo)
                }
                Log.d("HomeViewModel", "加载更多: id=$id, pageNo=$nextPageNo, result=${result?.list?.size}条")
                
                if (result != null) {
                    // 处理相关视频版块
                    processRelVideoPlates(result)
                    // 合并到现有数据 - 获取当前的数据
                    val currentPlateData = _plateContentById.value[id]
                    // Without cached page-1 data the fetched page is dropped, yet the page number
                    // below still advances.
                    if (currentPlateData != null) {
                        // copy keeps the cached total and pageSize; only the list grows.
                        val mergedResult = currentPlateData.copy(
                            list = currentPlateData.list + result.list
                        )
                        
                        // 更新Map中的数据
                        _plateContentById.value = _plateContentById.value.toMutableMap().apply {
                            this[id] = mergedResult
                        }
                    }
                }
                // 更新分页状态
                val newPageNo = nextPageNo + 1
                // A null result makes hasMore false and ends paging for this id; with pageSize 3
                // and total 8, newPageNo 3 gives 6 < 8, while newPageNo 4 gives 9 < 8, which is
                // false.
                val hasMore = calculateHasMore(result, newPageNo)
                _paginationState.value = _paginationState.value.toMutableMap().apply {
                    this[id] = currentPagination.copy(result, newPageNo, hasMore, false)
                }
            } catch (e: Exception) {
                _errorState.value = "加载更多异常: ${e.message}"
                Log.e("HomeViewModel", "加载更多错误", e)
                // 出错时重置加载状态
                _paginationState.value = _paginationState.value.toMutableMap().apply {
                    // pageNo is left unchanged, so the next loadMore retries the same page.
                    this[id] = currentPagination.copy(isLoadingMore = false)
                }
            }
        }
    }

    /**
     * 处理相关视频版块，判断是否需要再次请求infoRespVOS数据
     * @param result 原始版面数据
     */
    private suspend fun processRelVideoPlates(result: PlateRespVOs) {
        // Plates are handled one after another, each waiting for its own request, so every flagged
        // plate delays the caller's update.
        result.list.forEachIndexed { index, plate ->
            // 判断是否符合条件：有relVideoPlate字段且为true
            if (plate.relVideoPlate == true)
                // A null relVideoPlateId counts as 0 and the plate is skipped.
                if ((plate.relVideoPlateId ?: 0) > 0) {
                Log.d("HomeViewModel", "检测到relVideoPlate=true, relVideoPlateId=${plate.relVideoPlateId}")
                try {
                    // 使用relVideoPlateId作为id参数请求allMessageSecond接口
                    val secondResult = withContext(Dispatchers.IO) {
                        // Always asks for page 1 with 10 items of the related plate.
                        apiRepository.getAllMessageSecond(plate.relVideoPlateId!!, 1, 10)
                    }
                    // Writes into result.list in place before the caller publishes result; a null
                    // response leaves the plate unchanged, and a null infoRespVOS becomes an empty
                    // array.
                    if (secondResult != null) {
                        Log.d("HomeViewModel", "获取到allMessageSecond数据: size=${secondResult.infoRespVOS?.size ?: 0}")
                        // 更新当前版块的infoRespVOS
                        result.list[index] = plate.copy(infoRespVOS = secondResult.infoRespVOS ?: emptyArray<infoRespVOS>())
                    }
                } catch (e: Exception) {
                    // Errors are only logged, so one failing plate does not stop the others or the
                    // page load.
                    Log.e("HomeViewModel", "请求allMessageSecond异常: ${e.message}", e)
                }

            }
        }
    }

    /**
     * 根据响应数据计算是否还有更多数据
     * @param result 响应数据
     * @param nextPageNo 下一页的页码
     * @return 是否还有更多数据
     */
    private fun calculateHasMore(result: PlateRespVOs?, nextPageNo: Int): Boolean {
        // 如果响应为空，没有更多数据
        if (result == null) {
            return false
        }
        
        // 方式1: 使用total字段判断
        result.total?.let { total ->
            if (total > 0) {
                // 已加载数量 (页码 - 1) * 每页条数 小于总数时，说明还有更多数据
                return (nextPageNo - 1) * (result.pageSize ?: 3) < total
            }
        }
        
        // 方式2: 如果returned数据为空，说明没有更多数据
        if (result.list.isEmpty()) {
            // Reached when total is null or not positive: an empty page ends paging, while any
            // non-empty page, even a short one, lets loadMore try again.
            return false
        }
        
        // 默认返回true，继续尝试加载
        return true
    }
}
