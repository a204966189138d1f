/*
 * Holds ad unit settings read by Gson: three ad tags, each a set of per-language strings, plus an
 * integer interstitial update value. Callers read a tag through AdTag.adTag, which picks the
 * string for the current app locale.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.util.AppUtils

class DfpSettings {

    @SerializedName("ad_units")
    var adUnits: AdUnits? = null
        private set

    @SerializedName("interestitial_update")
    var interstitialUpdate: Int = 0
        private set

    class AdUnits {

        @SerializedName("bannernews")
        var bannersNews: AdTag? = null
            private set

        @SerializedName("interestitial_general")
        var interstitialGeneral: AdTag? = null
            private set

        @SerializedName("interestitial_at_launch")
        var interstitialAtLaunch: AdTag? = null
            private set

    }

    class AdTag {

        /**
         * Only "fr" and "es" have their own branch; any other locale, "ar" included, falls back to
         * the English string, which may itself be null.
         */
        val adTag: String?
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
}
