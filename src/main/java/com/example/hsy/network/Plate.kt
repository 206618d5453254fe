package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * A channel; the home tabs are the plates with parentId 0, language "1" and type "1".
 */
data class Plate(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("parentId") val parentId: Int?,
    @SerializedName("language") val language: String?,
    @SerializedName("type") val type: String?
)
