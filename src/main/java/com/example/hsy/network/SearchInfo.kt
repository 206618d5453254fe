package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * One page of search results.
 */
data class SearchInfo(
    @SerializedName("list") val list: Array<infoRespVOS>
)
