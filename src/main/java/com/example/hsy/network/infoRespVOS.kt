/*
 * Holds one entry of an albumPlate list as Gson parses it from JSON, with each JSON key matching
 * its property name.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * Only quoteType, content and contentUrl are declared nullable in Kotlin, so callers must
 * null-check those three before use. The remaining properties are declared non-null.
 */
data class infoRespVOS(
    @SerializedName("id")
    val id:Int,
    @SerializedName("title")
    val title:String,
    @SerializedName("videoId")
    val videoId:String,
    @SerializedName("type")
    val type: String,
    @SerializedName("quote")
    val quote:Boolean,
    @SerializedName("quoteType")
    val quoteType: String?,
    @SerializedName("quoteId")
    val quoteId: Int,
    @SerializedName("outside")
    val outside: Boolean,
    @SerializedName("top")
    val top: Boolean,
    @SerializedName("titleUrl")
    val titleUrl: String,
    @SerializedName("content")
    val content: String?,
    @SerializedName("contentUrl")
    val contentUrl: String?,
    @SerializedName("plateId")
    val plateId: String,
    @SerializedName("listingTime")
    val listingTime: String,
    @SerializedName("original")
    val original: Boolean,
    @SerializedName("originalUrl")
    val originalUrl: String,
)
