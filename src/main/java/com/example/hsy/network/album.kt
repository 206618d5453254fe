package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * An album's header page; only the first entry is shown.
 */
data class album(
    @SerializedName("list") val list: Array<albumInfo>?
)
