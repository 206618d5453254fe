package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * The backend's envelope: business code 0 is success, 401 means not logged in.
 */
data class PlateResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: T?
)
