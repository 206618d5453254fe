package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * The member's profile; sex is 0 unknown, 1 male, 2 female.
 */
data class UserInfo(
    @SerializedName("nickname") val nickname: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("sex") val sex: Int
)
