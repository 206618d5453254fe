/*
 * Fetches one live room by id from the repository and returns its result unchanged, null included.
 */
package com.example.hsy.page.Video.live

import com.example.hsy.network.ApiRepository
import com.example.hsy.network.LiveRoom

internal suspend fun fetchLiveRoomInfo(repository: ApiRepository, liveRoomId: Int): LiveRoom? {
    return repository.getLiveRoomInfo(id = liveRoomId)
}
