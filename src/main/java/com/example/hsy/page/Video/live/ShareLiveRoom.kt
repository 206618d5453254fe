/*
 * Reports a share of the room through a new ApiRepository, sending 0 for a null id, and only logs
 * the result.
 */
package com.example.hsy.page.Video.live

import android.util.Log
import com.example.hsy.network.ApiRepository

/**
 * 分享直播间接口
 */
internal suspend fun shareLiveRoom(liveRoomId: Int?) {
    val apiRepository = ApiRepository()
    val shareResult = apiRepository.shareApi(infoId = liveRoomId ?: 0)
    Log.d("LiveDetailScreen", "分享接口调用结果: $shareResult")
}
