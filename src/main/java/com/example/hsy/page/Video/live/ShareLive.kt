package com.example.hsy.page.Video.live

import android.util.Log

import com.example.hsy.network.ApiRepository

// 封装分享直播间的逻辑
suspend fun shareLive(liveRoomId: Int?) {
    val repository = ApiRepository()
    // A null liveRoomId is sent as 0; the result is only logged, not returned.
    val result = repository.shareApi(liveRoomId ?: 0)  // 调用 shareApi 方法
    Log.d("LivePlayScreen", "分享接口调用结果: ${result}")  // 返回值为 Boolean 类型
}
