/*
 * Holds one video ID per language and returns the one matching AppUtils.locale.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.util.AppUtils

class VideoSummaries {

    /**
     * Only fr and es have branches; every other locale, ar included, gets the en value, which may
     * be null.
     */
    val videoId: String?
        get() = when (AppUtils.locale) {
            "fr" -> fr
            "es" -> es
            else -> en
        }

    @SerializedName("en")
    private var en: String? = null

    @SerializedName("es")
    private var es: String? = null

    @SerializedName("fr")
    private var fr: String? = null
}
