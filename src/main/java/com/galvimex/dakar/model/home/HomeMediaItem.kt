/*
 * Holds one home media entry's id and url and shares it as an image with an empty title and link;
 * the container sets type, and the default is PHOTO.
 */
package com.galvimex.dakar.model.home

import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.ui.sharing.SharingTypes
import com.galvimex.dakar.util.share.Shareable

class HomeMediaItem : Shareable {

    @SerializedName("id")
    val id: String? = null

    @SerializedName("url")
    val url: String? = null

    var type: Type = Type.PHOTO

    override val shareTitle: String
        get() = ""
    override val shareUrl: String
        get() = ""
    override val shareType
        get() = SharingTypes.IMAGE

    override val imageUrls get() = listOf(url)

    enum class Type {
        PHOTO, VIDEO
    }
}
