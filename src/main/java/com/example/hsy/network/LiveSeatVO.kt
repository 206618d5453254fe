/*
 * One seat of a LiveRoom, pairing its name with the stream it carries.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

data class LiveSeatVO(
    @SerializedName("id") val id: Int?,
    @SerializedName("seatName") val seatName: String?,
    @SerializedName("liveStreamVO") val liveStreamVO: LiveStreamVO?
)
