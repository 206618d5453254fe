/*
 * Gson body carrying mobile number, code and password; unlike ChangePasswordReq it also names the
 * mobile.
 */
package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

data class resetPasswordReq(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("password")
    val password: String
)
