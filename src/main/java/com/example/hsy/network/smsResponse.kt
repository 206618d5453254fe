/*
 * Models a response envelope of a data payload of any type, a message and a numeric code that
 * defaults to 0.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

data class smsResponse<T>(
    @SerializedName("data")
    val data: Any? = null,
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("msg")
    val msg: String? = null
)
