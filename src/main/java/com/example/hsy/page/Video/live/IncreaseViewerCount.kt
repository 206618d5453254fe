package com.example.hsy.page.Video.live

import android.util.Log
import com.example.hsy.network.ApiRepository

/**
 * 先调用“增加直播间现有人数”接口
 *
 * Returns the repository's result unchanged; the log line is written before the request. A null
 * liveRoomId throws before the request.
 */
internal suspend fun increaseViewerCount(
    liveRoomId: Int?,
    repository: ApiRepository
): Boolean {
    Log.d("LiveDetailScreen", "先调用增加直播间现有人数接口: liveRoomId=$liveRoomId")
    return repository.increaseCurrentViewerCount(liveRoomId!!)
}
