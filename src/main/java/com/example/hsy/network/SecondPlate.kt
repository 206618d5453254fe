package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * A sub-plate (a section drawn by styleId) with its articles in infoRespVOS; info/page answers
 * its articles in list instead.
 */
data class SecondPlate(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("styleId") val styleId: Int?,
    @SerializedName("type") val type: String?,
    @SerializedName("titleImageUrl") val titleImageUrl: String?,
    @SerializedName("backgroundImageUrl") val backgroundImageUrl: String?,
    @SerializedName("showName") val showName: Boolean?,
    @SerializedName("showMore") val showMore: Boolean?,
    @SerializedName("relVideoPlate") val relVideoPlate: Boolean?,
    @SerializedName("relVideoPlateId") val relVideoPlateId: Int?,
    @SerializedName("infoRespVOS") val infoRespVOS: Array<infoRespVOS>?,
    @SerializedName("list") val list: Array<infoRespVOS>?
)
