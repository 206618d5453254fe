/*
 * Wraps one page of LiveRoom results with the total count and paging numbers.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

data class LiveRoomPage(
    @SerializedName("list") val list: Array<LiveRoom>?,
    @SerializedName("total") val total: Int?,
    @SerializedName("pageNo") val pageNo: Int?,
    @SerializedName("pageSize") val pageSize: Int?
)
