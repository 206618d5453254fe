/*
 * Holds the playInfo array; it stays null when the key is absent.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

data class playInfoListData(
    @SerializedName("playInfo")
    val playInfo: Array<playInfo>? = null
)
