/*
 * Holds one live room as Gson decodes it, each property filled from the JSON key named in its
 * SerializedName annotation. Seats nest through liveSeatVOS into LiveSeatVO and then LiveStreamVO,
 * which holds the playback address.
 */
package com.example.hsy.network

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-nullable, so every other property can be null when its key is absent. status and
 * both flag fields stay raw strings, not enums or booleans.
 */
data class LiveRoom(
    @SerializedName("id") val id: Int,
    @SerializedName("liveName") val liveName: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("liveCover") val liveCover: String?,
    @SerializedName("liveScene") val liveScene: Int?,
    @SerializedName("status") val status: String?,
    @SerializedName("startTime") val startTime: String?,
    @SerializedName("endTime") val endTime: String?,
    @SerializedName("anchorName") val anchorName: String?,
    @SerializedName("anchorAvatar") val anchorAvatar: String?,
    @SerializedName("viewerCount") val viewerCount: Int?,
    @SerializedName("currentViewerCount") val currentViewerCount: Int?,
    @SerializedName("description") val description: String?,
    @SerializedName("displayLiveTimeFlag") val displayLiveTimeFlag: String?,
    @SerializedName("viewerCountFlag") val viewerCountFlag: String?,
    @SerializedName("replayUrl") val replayUrl: String?,
    @SerializedName("shareTitle") val shareTitle: String?,
    @SerializedName("shareDescription") val shareDescription: String?,
    @SerializedName("shareCoverUrl") val shareCoverUrl: String?,
    @SerializedName("liveSeatVOS") val liveSeatVOS: List<LiveSeatVO>?
)
