/*
 * Reports one click for infoId through a fresh ApiRepository, then logs the returned result.
 */
package com.example.hsy.page.Video

import android.util.Log
import com.example.hsy.network.ApiRepository

suspend fun clickPlate(infoId: Int) {
    val repository = ApiRepository()
    val result = repository.clickPlateApi(infoId)
    Log.d("VideoPlayScreen", "记录稿件点击次数结果: $result")
}
