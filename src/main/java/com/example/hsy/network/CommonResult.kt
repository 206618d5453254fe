package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * The file service's envelope; callers accept code 0 or 200 as success.
 */
data class CommonResult<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: T?
)
