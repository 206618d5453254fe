/*
 * Gson body holding a single integer serialized under the key "infoId".
 */
package com.example.hsy.network.BodyModel

import com.google.gson.annotations.SerializedName

data class shareBody(
    @SerializedName("infoId")
    val infoId:Int
)
