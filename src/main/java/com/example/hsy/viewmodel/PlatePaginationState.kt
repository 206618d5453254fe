package com.example.hsy.viewmodel

import com.example.hsy.network.PlateRespVOs

// 分页状态数据类
data class PlatePaginationState(
    val data: PlateRespVOs? = null,
    val pageNo: Int = 1,
    val hasMore: Boolean = true,
    val isLoadingMore: Boolean = false
)
