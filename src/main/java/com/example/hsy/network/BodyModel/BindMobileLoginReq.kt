/*
 * Gson body for a mobile number and SMS code plus optional social fields.
 */
package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

/**
 * Unlike LoginReq, social code and state serialize as plain "code" and "state".
 */
data class BindMobileLoginReq(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("smsCode")
    val smsCode: String,
    @SerializedName("scene")
    val scene: Int? = null,
    @SerializedName("socialType")
    val socialType: Int? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("state")
    val state: String? = null
)
