/*
 * Models a news item that Gson fills from JSON through the SerializedName keys. It can also travel
 * between Android components as a Parcelable or Serializable, be bookmarked, and be shared as an
 * image. Setters are private, so values arrive only from Gson or from the Parcel constructor. The
 * derived getters turn the raw fields into a Date, a non-null image list, the first image URL and
 * type checks against the companion constants.
 */
package com.galvimex.dakar.model.news

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.model.Bookmarkable
import com.galvimex.dakar.model.image.Image
import com.galvimex.dakar.ui.sharing.SharingTypes
import com.galvimex.dakar.util.share.Shareable
import java.io.Serializable
import java.util.Date

class News() : Parcelable, Bookmarkable, Shareable, Serializable {

    @SerializedName("id")
    var id: String? = null
        private set

    @SerializedName("unixtime")
    var unixtime: Long = 0
        private set

    @SerializedName("news_type")
    var newsType: String? = null
        private set

    @SerializedName("dakar_news_id")
    var dakarNewsId: String? = null
        private set

    @SerializedName("chapo")
    var shortContent: String? = null
        private set

    @SerializedName("title")
    var title: String? = null
        private set

    @SerializedName("content")
    var content: String? = null
        private set

    @SerializedName("content_url")
    var contentUrl: String? = null
        private set

    @SerializedName("stage")
    var fkStageId: String? = null
        private set

    @SerializedName("fk_category_id")
    var fkCategoryId: String? = null
        private set

    @SerializedName("Pictures")
    var pictureList: List<Image>? = ArrayList()
        private set

    @SerializedName("news_img")
    var newsImage: String? = null
        private set

    override val shareTitle: String
        get() = title ?: ""

    override val shareUrl: String
        get() = ""

    override val type: String
        get() = Bookmarkable.TYPE_NEWS

    override val bookmarkId: String?
        get() = id

    override val shareType: SharingTypes
        get() = SharingTypes.IMAGE

    /**
     * Always holds one entry, which is null when there are no pictures.
     */
    override val imageUrls: List<String?>
        get() = listOf(firstImageUrl)

    /**
     * unixtime is in seconds and Date expects milliseconds, so 1,700,000,000 becomes
     * 1,700,000,000,000 ms; zero gives the epoch.
     */
    val date: Date
        get() = Date(unixtime * 1000)

    val images: List<Image>
        get() = pictureList ?: emptyList()

    val firstImageUrl: String?
        get() = pictureList?.firstOrNull()?.url

    val isInterview: Boolean
        get() = newsType == TYPE_INTERVIEW

    val isNewsSummary: Boolean
        get() = newsType == TYPE_SUMMARY

    companion object {

        const val TYPE_LIV = "1"

        const val TYPE_SUMMARY = "2"

        const val TYPE_INTERVIEW = "3"

        const val TYPE_AHC = "10"

        const val TYPE_GENERIC = "1"

        /**
         * The Parcelable contract looks this creator up as a static field, which is why it carries
         * JvmField.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<News> {

            override fun createFromParcel(source: Parcel) = News(source)

            override fun newArray(size: Int) = arrayOfNulls<News>(size)
        }
    }

    /**
     * Equality rests on the id alone, so two items with null ids are equal; hashCode follows the
     * same rule.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is News) id == other.id else false
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or later fields get the wrong values.
     */
    constructor(source: Parcel) : this() {
        id = source.readString()
        unixtime = source.readLong()
        newsType = source.readString()
        dakarNewsId = source.readString()
        shortContent = source.readString()
        title = source.readString()
        content = source.readString()
        contentUrl = source.readString()
        fkStageId = source.readString()
        fkCategoryId = source.readString()
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        pictureList = source.createTypedArrayList(Image.CREATOR)
        newsImage = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeLong(unixtime)
        dest.writeString(newsType)
        dest.writeString(dakarNewsId)
        dest.writeString(shortContent)

        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(contentUrl)

        dest.writeString(fkStageId)
        dest.writeString(fkCategoryId)
        dest.writeTypedList(pictureList)
        dest.writeString(newsImage)
    }
}
