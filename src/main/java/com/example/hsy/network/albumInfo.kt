/*
 * Holds one album's details as Gson reads them from JSON. Each property is filled from the JSON
 * key named in its SerializedName annotation.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

data class albumInfo(
    @SerializedName("id")
    val id:Int,
    @SerializedName("name")
    val name:String,
    @SerializedName("introduction")
    val introduction:String,
    @SerializedName("infoCoverUrl")
    val infoCoverUrl:String,
    @SerializedName("listCoverUrl")
    val listCoverUrl:String,
    @SerializedName("type")
    val type:String,
    @SerializedName("hideTitle")
    val hideTitle:Boolean
)
