/*
 * Holds one crew member parsed by Gson. Its derived getters turn the string number and role into
 * ints and the birth seconds into a Date.
 */
package com.galvimex.dakar.model.pilot

import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.util.AppUtils
import java.util.Date

class Pilot {

    @SerializedName("birth")
    var birth: Long = 0
        private set

    @SerializedName("first_name")
    var firstName: String? = null
        private set

    @SerializedName("last_name")
    var lastName: String? = null
        private set

    /**
     * mark and team have public setters, unlike the other fields.
     */
    @SerializedName("mark")
    var mark: String? = null

    @SerializedName("model")
    var model: String? = null
        private set

    @SerializedName("nation")
    var nation: String? = null
        private set

    @SerializedName("num")
    var number: String? = null
        private set

    @SerializedName("photo_url")
    var photoUrl: String? = null
        private set

    @SerializedName("rider_func")
    var riderFunc: String? = null
        private set

    @SerializedName("team")
    var team: String? = null

    val intNumber: Int
        get() = AppUtils.getNumber(number)

    val intRiderFunc: Int
        get() = AppUtils.getNumber(riderFunc)

    /**
     * birth is in seconds, so it is scaled by 1000; zero gives the epoch.
     */
    val birthday: Date
        get() = Date(birth * 1000)

    companion object {

        // Role codes kept as strings, in the same form as riderFunc.
        const val TYPE_PILOT = "1"
        const val TYPE_COPILOT = "2"
        const val TYPE_MECHANICS = "3"
    }
}
