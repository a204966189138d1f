/*
 * A single rally stage as Gson fills it from JSON, which Android can also pass between components
 * as a Parcelable. The Parcel constructor and writeToParcel must keep the same field order so that
 * a route survives the round trip, and CREATOR connects that constructor to the Parcelable
 * machinery. Derived getters turn the raw fields into a Date, a live flag for today's stage, a
 * localized stage label and a four-character stage code. All setters are private, so only Gson and
 * the Parcel constructor assign values.
 */
package com.galvimex.dakar.model.route

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.R
import com.galvimex.dakar.util.AppUtils
import java.io.Serializable
import java.util.Date

/**
 * The empty primary constructor is what the Parcel constructor delegates to before it fills the
 * fields one by one.
 */
class Route() : Parcelable, Serializable {

    @SerializedName("id")
    var id: String? = null
        private set

    @SerializedName("fk_rally_id")
    var rallyId: String? = null
        private set

    @SerializedName("departure")
    var departure: String? = null
        private set

    @SerializedName("arrival")
    var arrival: String? = null
        private set

    @SerializedName("s_name")
    var stageName: String? = null
        private set

    @SerializedName("km")
    var km: String? = null
        private set

    @SerializedName("img_url")
    var imgUrl: String? = null
        private set

    @SerializedName("last_name")
    var lastName: String? = null
        private set

    @SerializedName("nation")
    var nation: String? = null
        private set

    @SerializedName("numero")
    var pilotNumber: String? = null
        private set

    @SerializedName("str_date")
    var strDate: String? = null
        private set

    @SerializedName("num")
    var stageNumber: Int = 0
        private set

    @SerializedName("day_date")
    var dayDate: Long = 0
        private set

    /**
     * Each read must match the write at the same position in writeToParcel. If one field is added
     * or moved on only one side, every later value lands in the wrong property.
     */
    constructor(source: Parcel) : this() {
        id = source.readString()
        rallyId = source.readString()
        departure = source.readString()
        arrival = source.readString()
        stageName = source.readString()
        km = source.readString()
        imgUrl = source.readString()
        lastName = source.readString()
        nation = source.readString()
        pilotNumber = source.readString()
        strDate = source.readString()
        stageNumber = source.readInt()
        dayDate = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(rallyId)
        dest.writeString(departure)
        dest.writeString(arrival)
        dest.writeString(stageName)
        dest.writeString(km)
        dest.writeString(imgUrl)
        dest.writeString(lastName)
        dest.writeString(nation)
        dest.writeString(pilotNumber)
        dest.writeString(strDate)
        dest.writeInt(stageNumber)
        dest.writeLong(dayDate)
    }

    // dayDate is in seconds
    val date: Date get() = Date(dayDate * 1000)

    /**
     * This is true only when strDate equals the current time formatted by the AppUtils formatter,
     * so strDate must use that same pattern. A null strDate always gives false.
     */
    val isLive: Boolean get() {
        return strDate == AppUtils.getNowBuenosFormat().format(System.currentTimeMillis())
    }

    /**
     * Stage 0 gives the prologue label and any negative number gives the day-off label. Any
     * positive number joins the stage word and the number, so stage 3 gives the stage string
     * followed by " 3".
     */
    fun getName(context: Context): String {
        return when ( stageNumber ) {
            0 -> context.getString(R.string.stage_prologue)
            in Int.MIN_VALUE .. -1 -> context.getString(R.string.stage_day_off)
            else -> context.getString(R.string.stage) + " " + stageNumber
        }
    }

    /**
     * The stage number is multiplied by 100 and padded to four characters when it is below 10, so
     * 3 becomes "300" and then "0300", while 12 stays "1200". Stage 0 is replaced by the fixed
     * code "00P0".
     */
    val stringNum: String get() {
        var full = (stageNumber * 100).toString()
        if (stageNumber == 0) {
            full = "00P0"
        } else if (stageNumber < 10) {
            full = "0$full"
        }

        return full
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Route> = object : Parcelable.Creator<Route> {
            override fun createFromParcel(source: Parcel): Route {
                return Route(source)
            }

            override fun newArray(size: Int): Array<Route?> {
                return arrayOfNulls(size)
            }
        }
    }
}
