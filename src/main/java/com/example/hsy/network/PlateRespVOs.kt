package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * One page of a channel's sub-plates.
 */
data class PlateRespVOs(
    @SerializedName("list") val list: Array<SecondPlate>,
    @SerializedName("total") val total: Int?,
    @SerializedName("pageSize") val pageSize: Int?
)
