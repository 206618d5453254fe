/*
 * Reports a share for id, sending 0 when id is null, and logs the result.
 */
package com.example.hsy.page.Video

import android.util.Log
import com.example.hsy.network.ApiRepository

suspend fun shareVideo(id: Int?) {
    val repository = ApiRepository()
    val infoId = id ?: 0
    val result = repository.shareApi(infoId)
    Log.d("VideoPlayScreen", "分享接口调用结果: $result")
}
