package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * A login's answer: the tokens and who they belong to.
 */
data class UserData(
    @SerializedName("bizCode") val bizCode: String? = null,
    @SerializedName("userId") val userId: Int,
    @SerializedName("openid") val openid: String?,
    @SerializedName("accessToken") val accessToken: String?,
    @SerializedName("refreshToken") val refreshToken: String?,
    @SerializedName("expiresTime") val expiresTime: String?
)
