/*
 * Gson wrapper for the Android update thresholds that InitConfig.checkVersion compares against.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class ForceUpdate {

    @SerializedName("android")
    var android: ForceUpdateInfo? = null
        private set

    class ForceUpdateInfo {

        @SerializedName("current_version")
        val currentVersion: Int? = 0

        /**
         * Set from currentVersion while it is still 0, so a response without min_version leaves
         * this at 0, not the parsed current version.
         */
        @SerializedName("min_version")
        val minVersion: Int? = currentVersion

        @SerializedName("update_url")
        val updateUrl: String = ""
    }
}
