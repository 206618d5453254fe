/*
 * Keeps a single VideoApi, created eagerly in the companion and reachable only through
 * getInstance. Each method passes its call unchanged to clickPlate, getPlayInfo or shareVideo.
 */
package com.example.hsy.page.Video

import com.example.hsy.network.playInfoList

/**
 * 视频页用到的接口：记录点击、获取播放信息、记录分享
 */
class VideoApi private constructor() {

    suspend fun recordView(id: Int) = clickPlate(id)

    suspend fun getVideoPlayInfo(videoId: String): playInfoList? = getPlayInfo(videoId)

    suspend fun recordShare(id: Int?) = shareVideo(id)

    companion object {
        private val instance = VideoApi()

        fun getInstance(): VideoApi = instance
    }
}
