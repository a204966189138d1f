/*
 * Same wrapper as the other video container, but it reads the list from "flux", empty when absent.
 */
package com.galvimex.dakar.model.video

import com.google.gson.annotations.SerializedName

class VideosContainer {
    @SerializedName("flux") private var videos : List<Video>? = null

    val videoList: List<Video>
        get() = videos ?: emptyList()
}
