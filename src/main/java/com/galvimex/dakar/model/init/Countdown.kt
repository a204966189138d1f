/*
 * Gson-mapped countdown settings: an iframe string, a show flag and a server timestamp kept in
 * seconds.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class Countdown {

    /**
     * Seconds times 1000, so 90 becomes 90000; a missing timestamp leaves 0.
     */
    val timestamp: Long
        get() = timestampSeconds * 1000

    @SerializedName("iframe")
    var iframe: String? = null
        private set

    @SerializedName("timestamp")
    private var timestampSeconds: Long = 0

    @SerializedName("is_show")
    val isShow: Boolean = false
}
