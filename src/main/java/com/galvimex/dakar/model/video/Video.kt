/*
 * Gson-mapped video that other code can bookmark and share. It exposes its own fields as the
 * bookmark and share values. Null url and title become empty strings for sharing. The thumbnail is
 * the only image, and the share type is always IMAGE. The stored creation time is in seconds and
 * is converted to milliseconds when read.
 */
package com.galvimex.dakar.model.video

import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.model.Bookmarkable
import com.galvimex.dakar.ui.sharing.SharingTypes
import com.galvimex.dakar.util.share.Shareable

class Video : Bookmarkable, Shareable {

    @SerializedName("description") var description: String? = null
        private set

    @SerializedName("duration") var duration: Int = 0
        private set

    @SerializedName("id") var id: String? = null
        private set

    @SerializedName("tags") var tags: List<String>? = null
        private set

    @SerializedName("thumbnail_url") var thumbnail: String? = null
        private set

    @SerializedName("title") var title: String? = null
        private set

    @SerializedName("url") var url: String? = null
        private set

    @SerializedName("createdTime")
    private var createdTimeSeconds: Long = 0

    /**
     * The payload gives seconds, so it is multiplied by 1000; for example 1500000000 becomes
     * 1500000000000 ms.
     */
    val createdTime: Long
        get() = createdTimeSeconds * 1000L

    override val bookmarkId: String?
        get() = id

    override val shareUrl: String
        get() = url ?: ""

    override val shareType: SharingTypes
        get() = SharingTypes.IMAGE

    override val shareTitle: String
        get() = title ?: ""

    /**
     * A null thumbnail still gives a one-element list holding null.
     */
    override val imageUrls: List<String?>
        get() = listOf(thumbnail)

    override val type: String
        get() = Bookmarkable.TYPE_VIDEO

}
