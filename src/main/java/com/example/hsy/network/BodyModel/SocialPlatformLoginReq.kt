/*
 * Gson body with an integer type plus code and state strings; all three are required.
 */
package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

data class SocialPlatformLoginReq(
    @SerializedName("type")
    val type:Int,
//    回调的code
    @SerializedName("code")
    val code:String,
    @SerializedName("state")
    val state:String
)
