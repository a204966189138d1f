/*
 * Groups the web page URLs the startup config provides, each as a per-language WebViewUrls set,
 * plus a list of LiveDakar entries. WebViewUrls offers two lookups keyed on AppUtils.locale: url
 * passes the chosen string through AppUtils.replaceStageParameter, while liveUrl returns it
 * untouched. LiveDakar chooses its language from the JVM default Locale instead, so the two can
 * pick different languages when AppUtils.locale and the device locale differ.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.util.AppUtils
import java.util.Locale

class WebviewConfig {

    @SerializedName("shop")
    var shop: WebViewUrls? = null
        private set

    @SerializedName("partners")
    var partners: WebViewUrls? = null
        private set

    @SerializedName("live")
    var live: WebViewUrls? = null
        private set

    /**
     * A list rather than one URL set; each entry carries its own code and name alongside the four
     * language strings.
     */
    @SerializedName("live_dakar")
    var liveDakar: List<LiveDakar>? = null
        private set

    @SerializedName("mobile_game")
    var mobileGame: WebViewUrls? = null
        private set

    @SerializedName("spectator")
    var spectator: WebViewUrls? = null
        private set

    @SerializedName("race_with_bfgoodrich")
    var raceWithBfgoodrich: WebViewUrls? = null
        private set

    @SerializedName("dakar_game")
    var dakarGame: WebViewUrls? = null
        private set

    @SerializedName("newsletter")
    var newsLetter: WebViewUrls? = null
        private set

    @SerializedName("environmental")
    var environmental: WebViewUrls? = null
        private set

    @SerializedName("ssv_classifications")
    var ssvClassifications: WebViewUrls? = null
        private set

    @SerializedName("classic_classifications")
    var classicClassifications: WebViewUrls? = null
        private set

    @SerializedName("terms_of_use")
    var termsOfUse: WebViewUrls? = null
        private set

    @SerializedName("privacy_policy")
    var privacyPolicy: WebViewUrls? = null
        private set

    class WebViewUrls {

        /**
         * Unlike AdTag and VideoSummaries, this branch knows ar; any other locale falls back to
         * en, and whatever string is chosen, null included, is handed to replaceStageParameter.
         */
        val url: String?
            get() = when (AppUtils.locale) {
                "fr" -> AppUtils.replaceStageParameter(fr)
                "es" -> AppUtils.replaceStageParameter(es)
                "ar" -> AppUtils.replaceStageParameter(ar)
                else -> AppUtils.replaceStageParameter(en)
            }

        /**
         * Makes the same language choice as url but skips replaceStageParameter, so callers get
         * the stored string unchanged.
         */
        val liveUrl: String?
            get() = when (AppUtils.locale) {
                "fr" -> fr
                "es" -> es
                "ar" -> ar
                else -> en
            }

        @SerializedName("en")
        var en: String? = null
            private set

        @SerializedName("fr")
        var fr: String? = null
            private set

        @SerializedName("es")
        var es: String? = null
            private set

        @SerializedName("ar")
        var ar: String? = null
            private set

    }

    class LiveDakar {

        /**
         * Locale.getDefault().language yields a lowercase language code, so a device set to French
         * for Canada still matches "fr".
         */
        val url: String?
            get() = when (Locale.getDefault().language) {
                "fr" -> fr
                "es" -> es
                "ar" -> ar
                else -> en
            }

        @SerializedName("code")
        var code: String? = null
            private set

        @SerializedName("name")
        var name: String? = null
            private set

        @SerializedName("en")
        var en: String? = null
            private set

        @SerializedName("fr")
        var fr: String? = null
            private set

        @SerializedName("es")
        var es: String? = null
            private set

        @SerializedName("ar")
        var ar: String? = null
            private set

    }
}
