/*
 * Fetches play info for videoId through a fresh ApiRepository, returning its nullable result
 * unchanged.
 */
package com.example.hsy.page.Video

import com.example.hsy.network.ApiRepository
import com.example.hsy.network.playInfoList

suspend fun getPlayInfo(videoId: String): playInfoList? {
    val repository = ApiRepository()
    return repository.getPlayUrl(videoId)
}
