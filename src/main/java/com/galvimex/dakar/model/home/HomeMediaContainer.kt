/*
 * Maps the home media JSON, whose flux object holds at most one video and one photo, and exposes
 * them as a list.
 */
package com.galvimex.dakar.model.home

import com.google.gson.annotations.SerializedName

class HomeMediaContainer {

    @SerializedName("index")
    private val index: List<String>? = null

    @SerializedName("flux")
    private var homeMediaData: HomeMediaData? = null

    /**
     * Builds a new list on each read, video first, then photo, and sets each one's type from its
     * slot; missing entries are skipped, so the list may be empty.
     */
    val items: List<HomeMediaItem>
        get() = ArrayList<HomeMediaItem>().apply {
            homeMediaData?.video?.let {
                it.type = HomeMediaItem.Type.VIDEO
                add(it)
            }
            homeMediaData?.photo?.let {
                it.type = HomeMediaItem.Type.PHOTO
                add(it)
            }
        }

    class HomeMediaData {
        @SerializedName("photo")
        val photo: HomeMediaItem? = null

        @SerializedName("video")
        val video: HomeMediaItem? = null
    }

    companion object {
        val knownTypes = listOf("video", "photo")
    }
}
