/*
 * Packs the title, body, store-link flag, sharing type and image references for one share action
 * into a Parcel, so it can travel in a fragment's arguments Bundle. writeToParcel and the Parcel
 * constructor must keep the same order: title, body, flag, type ordinal, URL list, bitmaps, URIs.
 * The bitmaps and imageUris fields are not constructor parameters; the image loading task fills
 * them after construction.
 */
package com.galvimex.dakar.ui.sharing

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Object for sharing
 *
 */

class ShareData(
    var mTitle: String,
    var mBody: String,
    var isAddToMarket: Boolean,
    val typeSharing: SharingTypes,
    var imageUrls: List<String?>?
) : Parcelable {
    var bitmaps: ArrayList<Bitmap>? = null
    var imageUris: ArrayList<Uri>? = null

    /**
     * Reads fields in the order writeToParcel writes them; the type is restored by ordinal, so
     * reordering SharingTypes would change which type an existing parcel restores to.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        1 == source.readInt(),
        SharingTypes.values()[source.readInt()],
        ArrayList<String>().also {
            source.readList(
                it,
                String::class.java.classLoader
            )
        }
    ) {
        // Read last because they are written last; a list written as null comes back as null.
        bitmaps = source.createTypedArrayList(Bitmap.CREATOR)
        imageUris = source.createTypedArrayList(Uri.CREATOR)
    }

    /**
     * True as soon as the list has one entry, even if that entry is null.
     */
    val isNeedImagesUrl: Boolean
        get() = !imageUrls.isNullOrEmpty()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(mTitle)
        dest?.writeString(mBody)
        // The Boolean is stored as 1 or 0 and read back as 1 == readInt().
        dest?.writeInt((if (isAddToMarket) 1 else 0))
        dest?.writeInt(typeSharing.ordinal)
        dest?.writeList(imageUrls)
        dest?.writeTypedList(bitmaps)
        dest?.writeTypedList(imageUris)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareData> = object : Parcelable.Creator<ShareData> {
            override fun createFromParcel(source: Parcel): ShareData {
                return ShareData(source)
            }

            override fun newArray(size: Int): Array<ShareData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
