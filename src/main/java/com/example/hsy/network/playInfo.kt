/*
 * Holds the details of one playable stream as Gson reads them from JSON, with each property
 * matched to the key in its @SerializedName. Instances sit in the array that playInfoListData
 * carries.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its
 * property null. Size is a Long, while bitrate, duration and fps are typed as strings.
 */
data class playInfo(
    @SerializedName("bitDepth")
    val bitDepth: Int? = null,
    @SerializedName("bitrate")
    val bitrate: String? = null,
    @SerializedName("codecName")
    val codecName: String? = null,
    @SerializedName("creationTime")
    val creationTime: String? = null,
    @SerializedName("definition")
    val definition: String? = null,
    @SerializedName("duration")
    val duration: String? = null,
    @SerializedName("encrypt")
    val encrypt: Int? = null,
    @SerializedName("format")
    val format: String? = null,
    @SerializedName("fps")
    val fps: String? = null,
    @SerializedName("height")
    val height: Int? = null,
    @SerializedName("width")
    val width: Int? = null,
    @SerializedName("playURL")
    val playURL: String? = null,
    @SerializedName("size")
    val size: Long? = null,
    @SerializedName("specification")
    val specification: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("streamType")
    val streamType: String? = null
)
