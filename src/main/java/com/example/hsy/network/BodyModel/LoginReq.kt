package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

/**
 * clientType and languageType default to 1. The other optional fields default to null and are left
 * out with default Gson settings. The SMS code goes out as "code"; a social login's code and state
 * as "socialCode" and "socialState".
 */
data class LoginReq(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("code")
    val smsCode: String? = null,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("scene")
    val scene: Int? = null,
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("clientType")
    val clientType: Int = 1,
    @SerializedName("languageType")
    val languageType: Int = 1,
    @SerializedName("socialType")
    val socialType: Int? = null,
    @SerializedName("socialCode")
    val code: String? = null,
    @SerializedName("socialState")
    val state: String? = null
)
