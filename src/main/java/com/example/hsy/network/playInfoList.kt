/*
 * Wraps the JSON object whose playInfoList key holds the stream array.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

data class playInfoList(
    @SerializedName("playInfoList")
    val playInfoList: playInfoListData? = null
)
