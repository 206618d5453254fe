/*
 * Gson body holding a nullable mobile number and a numeric code.
 */
package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

data class ChangeMobileReq(
    @SerializedName("mobile")
    val mobile:String?,
    @SerializedName("code")
    val code:Int
)
