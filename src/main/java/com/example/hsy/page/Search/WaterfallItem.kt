package com.example.hsy.page.Search

import com.example.hsy.network.infoRespVOS

/**
 * 瀑布流项目数据类
 * 包含原始infoRespVOS数据，添加heightFactor用于控制卡片高度
 */
data class WaterfallItem(
    val id: Int,
    val videoId: String,
    val imageUrl: String?,
    val title: String,
    val heightFactor: Float, // 控制图片高度
    val originalData: infoRespVOS // 保留原始数据
)
