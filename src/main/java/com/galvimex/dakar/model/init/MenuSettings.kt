/*
 * Maps the menu_* keys of the startup JSON to nullable flags, one per menu entry. Each stays null
 * when its key is absent, so callers can tell a missing key from an explicit false, and the
 * private setters leave the writes to Gson.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class MenuSettings {

    @SerializedName("menu_live")
    var menuLive: Boolean? = null
        private set

    @SerializedName("menu_courses")
    var menuCourses: Boolean? = null
        private set

    @SerializedName("menu_social_hub")
    var menuSocialHub: Boolean? = null
        private set

    @SerializedName("menu_news")
    var menuNews: Boolean? = null
        private set

    @SerializedName("menu_video")
    var menuVideo: Boolean? = null
        private set

    /**
     * The JSON key, not the property name, decides the binding, so renaming any property here
     * keeps it reading the same key.
     */
    @SerializedName("menu_race_with_bfgoodrich")
    var menuRaceWithBfgoodrich: Boolean? = null
        private set

    @SerializedName("menu_mobile_game")
    var menuMobileGame: Boolean? = null
        private set

    @SerializedName("menu_shop")
    var menuShop: Boolean? = null
        private set

    @SerializedName("menu_spectator")
    var menuSpectator: Boolean? = null
        private set

    @SerializedName("menu_newsletter")
    var menuNewsletter: Boolean? = null
        private set

    @SerializedName("menu_partners")
    var menuPartners: Boolean? = null
        private set

    /**
     * The property is spelled menuEnviromental while the key is menu_environmental; search by the
     * key when tracing where this flag comes from.
     */
    @SerializedName("menu_environmental")
    var menuEnviromental: Boolean? = null
        private set

    @SerializedName("menu_live_dakar")
    var menuLiveDakar: Boolean? = null
        private set

    @SerializedName("menu_rankings")
    var menuRankings: Boolean? = null
        private set

    @SerializedName("menu_credits")
    var menuCredits: Boolean? = null
        private set

    @SerializedName("menu_pilots")
    var menuPilots: Boolean? = null
        private set

    /**
     * Reads menu_classic_classifications; the property drops the suffix, as menuSsv does for
     * menu_ssv_classifications.
     */
    @SerializedName("menu_classic_classifications")
    var menuClassic: Boolean? = null
        private set

    @SerializedName("menu_ssv_classifications")
    var menuSsv: Boolean? = null
        private set
}
