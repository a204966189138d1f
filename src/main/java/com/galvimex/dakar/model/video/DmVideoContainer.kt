/*
 * Gson-mapped wrapper for videos under the "list" key, empty when absent.
 */
package com.galvimex.dakar.model.video

import com.google.gson.annotations.SerializedName

class DmVideoContainer {

    @SerializedName("list") private var videos : List<Video>? = null

    val videoList: List<Video>
        get() = videos ?: emptyList()
}
