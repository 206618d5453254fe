/*
 * Gson body holding a nullable mobile number and a required integer scene.
 */
package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

data class SmsCodeReq(
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("scene")
    val scene: Int
)
