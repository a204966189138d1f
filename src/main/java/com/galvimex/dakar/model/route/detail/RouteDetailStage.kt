package com.galvimex.dakar.model.route.detail

import com.google.gson.annotations.SerializedName
import com.galvimex.kotlin.extensions.parseDateOrNull
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RouteDetailStage {

    @SerializedName("arrival")
    var arrival: String? = null
        private set

    @SerializedName("km")
    var km: String? = null
        private set

    /**
     * Stays 0 when the response has no "num" key.
     */
    @SerializedName("num")
    var number: Int = 0
        private set

    /**
     * Real Date of a route day
     */
    @SerializedName("day_date")
    var dayDate: String? = null
        private set

    /**
     * Url with map
     */
    @SerializedName("map_url")
    var mapUrl: String? = null
        private set

    /**
     * Departure point
     */
    @SerializedName("departure")
    var departure: String? = null
        private set

    /**
     * Url with an image of stage
     */
    @SerializedName("img_url")
    var imgUrl: String? = null
        private set

    /**
     * Nullable so an absent key can be told apart from an explicit false.
     */
    @SerializedName("image_displaying")
    var imageDisplaying: Boolean? = null
        private set

    /**
     *
     * Get [Date] which returns real day date
     */
    val date: Date? get() {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; ENGLISH keeps
        // parsing independent of the device locale. "2019-01-07" fits the pattern, "07/01/2019"
        // does not.
        val format = SimpleDateFormat(FORMAT_DAY_DATE, Locale.ENGLISH)
        return format.parseDateOrNull(dayDate)
    }

    companion object {
        /**
         * Simple format for a [dayDate]
         * @see date
         */
        const val FORMAT_DAY_DATE = "yyyy-MM-dd"
    }
}
