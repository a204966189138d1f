package com.galvimex.dakar.model.image

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.ui.sharing.SharingTypes
import com.galvimex.dakar.util.share.Shareable
import java.io.Serializable

class Image : Parcelable, Shareable, Serializable {

    @SerializedName("img_url")
    val url: String?

    @SerializedName("copyright")
    val copyright: String?

    @SerializedName("caption")
    val caption: String?

    override val shareTitle get() = caption ?: ""

    override val shareUrl get() = ""
    override val shareType get() = SharingTypes.IMAGE

    /**
     * Gives Gson a no-argument constructor; the fields start as null and Gson then sets them from
     * the JSON.
     */
    constructor() {
        url = null
        copyright = null
        caption = null
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other puts values into the wrong fields.
     */
    constructor(parcel: Parcel) {
        url = parcel.readString()
        copyright = parcel.readString()
        caption = parcel.readString()
    }

    /**
     * Always a one-element list, which holds null when url is null.
     */
    override val imageUrls get() = listOf(url)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(url)
            writeString(copyright)
            writeString(caption)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel): Image {
                return Image(parcel)
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }
}
