/*
 * Holds paged search results for a title and type as state flows for a UI to collect. refresh
 * fetches page 1 and replaces the list, loadMore fetches the next page and appends it, and load
 * calls refresh only while the list is empty. The requests run in viewModelScope and share
 * currentPage, hasMore and the item list, and a failure puts the exception message in errorState.
 */
package com.example.hsy.viewmodel.SearchModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hsy.network.ApiRepository
import com.example.hsy.network.SearchInfo
import com.example.hsy.network.infoRespVOS
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SearchInfoModel : ViewModel() {
    private val repo = ApiRepository()

    private val _titleState = MutableStateFlow<String?>(null)
    val titleState: StateFlow<String?> = _titleState

    private val _itemsState = MutableStateFlow<List<infoRespVOS>>(emptyList())
    val itemsState: StateFlow<List<infoRespVOS>> = _itemsState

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

    private var currentPage = 1
    private var currentSearchTitle = ""
    private var currentSearchType = ""

    fun refresh(title: String, type: String){
        // A new title or type clears the old list and page count at once, so old results are not
        // shown while the new page 1 loads; a repeated query keeps its list until the fetch
        // replaces it.
        if (title != currentSearchTitle || type != currentSearchType) {
            currentPage = 1
            currentSearchTitle = title
            currentSearchType = type
            _itemsState.value = emptyList()
            _hasMore.value = true
        }
        viewModelScope.launch {
            _isRefreshing.value = true
            _errorState.value = null
            try {
                val data: SearchInfo? = repo.getSearchPage(title, type, 1)
                _itemsState.value = data?.list?.toList() ?: emptyList()
                // A non-empty first page enables loadMore, while a null response or empty list
                // sets hasMore to false.
                _hasMore.value = data?.list?.toList().isNullOrEmpty()==false
                currentPage = 1
            } catch (e: Exception) {
                _errorState.value = e.message
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    fun loadMore(title : String,type : String) {
        // Returns when an empty page has ended the list or an earlier append has not yet finished.
        if (!_hasMore.value || _isLoadingMore.value) return
        viewModelScope.launch {
            _isLoadingMore.value = true
            try {
                // The page number goes up before the request, so after refresh the first call asks
                // for page 2.
                currentPage++
                val data: SearchInfo? = repo.getSearchPage(title, type, currentPage)
                Log.d("SearchInfoModel", data.toString())
                val currentItems = _itemsState.value.toMutableList()
                val newItems = data?.list?.toList() ?: emptyList()
                currentItems.addAll(newItems)
                _itemsState.value = currentItems
                if (newItems.isEmpty()) _hasMore.value = false
            } catch (e: Exception) {
                _errorState.value = e.message
                // step back so the failed page is requested again next time
                currentPage--
            } finally {
                _isLoadingMore.value = false
            }
        }
    }

    fun load(title: String, type: String) {
        // Only an empty list leads to refresh, so a repeat call with results already shown makes
        // no request.
        if (_itemsState.value.isNotEmpty()) return
        refresh(title, type)
    }

}
