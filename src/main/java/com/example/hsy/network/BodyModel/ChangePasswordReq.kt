/*
 * Gson body carrying a code and a password, both non-null strings.
 */
package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

data class ChangePasswordReq(
    @SerializedName("code")
    val code: String,
    @SerializedName("password")
    val password:String
)
