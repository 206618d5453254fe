/*
 * Wraps the array of entries found under the JSON key list.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

data class albumPlate(
    @SerializedName("list")
    val list: Array<com.example.hsy.network.infoRespVOS>
)
