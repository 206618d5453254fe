package com.example.hsy.page.Video.live

import android.util.Log

import com.example.hsy.network.ApiRepository

/**
 * 先调用“增加直播间现有人数”接口
 */
            suspend fun increaseViewerCount(
                liveRoomId: Int?,
                apiRepository: ApiRepository
            ): Boolean {
                Log.d("LivePlayScreen", "先调用增加直播间现有人数接口: liveRoomId=$liveRoomId")
                return apiRepository.increaseCurrentViewerCount(liveRoomId!!)
            }
