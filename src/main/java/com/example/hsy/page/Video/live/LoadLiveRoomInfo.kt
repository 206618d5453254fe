/*
 * Fetches live room details through the repository; a null liveRoomId throws at the !!.
 */
package com.example.hsy.page.Video.live

import com.example.hsy.network.ApiRepository
import com.example.hsy.network.LiveRoom

// 封装获取直播间信息的逻辑
suspend fun loadLiveRoomInfo(apiRepository: ApiRepository, liveRoomId: Int?): LiveRoom? {
    return apiRepository.getLiveRoomInfo(liveRoomId!!)
}
