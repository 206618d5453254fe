package com.example.hsy.page.Video

import com.example.hsy.network.infoRespVOS

// 瀑布流数据项数据类
data class WaterfallItem(
    val id: Int,
    val videoId: String,
    val imageUrl: String,
    val title: String,
    val heightFactor: Float, // 封面高度系数
    val originalData: infoRespVOS // 保存原始数据
)
