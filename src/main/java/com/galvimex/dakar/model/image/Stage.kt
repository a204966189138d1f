/*
 * Holds a stage's number, id and name, mapped from JSON by Gson or rebuilt from a Parcel through
 * CREATOR; two stages are equal when their ids match.
 */
package com.galvimex.dakar.model.image

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Stage : Parcelable {

    @SerializedName("num")
    val num: Int

    @SerializedName("id")
    val id: String?

    @SerializedName("name")
    val name: String?

    constructor() {
        id = null
        num = 0
        name = null
    }

    // Read in the same order as writeToParcel writes
    constructor(source: Parcel) {
        id = source.readString()
        num = source.readInt()
        name = source.readString()
    }

    /**
     * The int sits between the two strings, so the reader must also take a string, then an int,
     * then a string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeInt(num)
            writeString(name)
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Only ids are compared, so stages with the same id but a different num or name are equal,
        // and two stages whose ids are both null are equal too.
        if (other is Stage) {
            return other.id == id
        }
        return false
    }

    /**
     * Follows equals: only the id counts, and a null id gives 0.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Stage> = object : Parcelable.Creator<Stage> {
            override fun createFromParcel(source: Parcel): Stage {
                return Stage(source)
            }

            override fun newArray(size: Int): Array<Stage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
