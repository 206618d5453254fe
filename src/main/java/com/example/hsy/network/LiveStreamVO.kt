/*
 * Carries a seat's HLS playlist address and push status string, both nullable.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

data class LiveStreamVO(
    @SerializedName("playAddressM3u8") val playAddressM3u8: String?,
    @SerializedName("pushStatus") val pushStatus: String?
)
