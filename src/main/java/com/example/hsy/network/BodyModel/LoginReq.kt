package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

/**
 * clientType and languageType have no defaults and must always be given. The other optional fields
 * default to null and are left out with default Gson settings.
 */
data class LoginReq(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("clientType")
    val clientType: Int,
    @SerializedName("languageType")
    val languageType: Int,
    @SerializedName("socialType")
    val socialType: Int? = null,
    @SerializedName("socialCode")
    val socialCode: String? = null,
    @SerializedName("socialState")
    val socialState: String? = null
)
