/*
 * Gson body whose three fields default to null, so a caller can send any subset of them.
 */
package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

data class UpdateUserInfoReq(
    @SerializedName("nickname")
    val nickname:String? = null,
    @SerializedName("sex")
    val sex:Int? = null,
    @SerializedName("avatar")
    val avatar:String? = null
)
