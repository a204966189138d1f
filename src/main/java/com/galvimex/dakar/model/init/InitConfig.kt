/*
 * Root of the app's startup configuration, deserialized by Gson, with every other model here as a
 * nullable child. Private setters leave field writes to Gson, so callers can only read an instance
 * once it is parsed. checkVersion is the only logic: it reads forceUpdate's Android thresholds and
 * ranks the installed build against them.
 */
package com.galvimex.dakar.model.init

import com.google.gson.annotations.SerializedName

class InitConfig {

    @SerializedName("route")
    var route: Route? = null
        private set

    @SerializedName("is_live")
    val isLive: Boolean = false

    @SerializedName("show_live_button")
    var isShowLiveButton: Boolean = false
        private set

    @SerializedName("countdown")
    var countdown: Countdown? = null
        private set

    @SerializedName("force_update")
    var forceUpdate: ForceUpdate? = null
        private set

    @SerializedName("dfp_settings")
    var dfpSettings: DfpSettings? = null
        private set

    @SerializedName("webviews")
    var webviewConfig: WebviewConfig? = null
        private set

    @SerializedName("menu_settings")
    var menuSettings: MenuSettings? = null
        private set

    @SerializedName("mobile_game_video")
    var mobileGameVideo: String? = null
        private set

    @SerializedName("mobile_game_thumbnail")
    var mobileGameThumbnail: String? = null
        private set

    @SerializedName("mobile_game_app")
    var mobileGameApp: MobileGameApp? = null
        private set

    @SerializedName("mobile_game_show_download_button")
    var isShowDownloadBtnMobileGame: Boolean = false
        private set

    @SerializedName("pilots")
    var pilotConfig: PilotConfig? = null
        private set

    @SerializedName("video_summaries")
    var videoSummaries: VideoSummaries? = null
        private set

    @SerializedName("one_trust")
    var oneTrust: OneTrustData? = null
        private set

    /**
     * Nullable, so a missing key stays null and can be told apart from an explicit false.
     */
    @SerializedName("hide_rider_numbers")
    var hideRiderNumbers: Boolean? = null
        private set

    @SerializedName("gallery_stages")
    var galleryStages: List<String>? = null
        private set

    /**
     * Each missing threshold counts as 0, and 740 is never below 0, so an absent force_update
     * block or current_version returns UPTODATE.
     */
    fun checkVersion(): UpdateStatus {
        // 740 is the installed app's version code
        val currentVersionCode: Int = forceUpdate?.android?.currentVersion ?: 0
        // Example: current_version 750 with min_version 700 gives SOFT; with min_version 745 it
        // gives FORCE_UPDATE; current_version 740 or less gives UPTODATE whatever min_version is.
        if (740 >= currentVersionCode) {
            return UpdateStatus.UPTODATE
        }
        val minVersionCode: Int = forceUpdate?.android?.minVersion ?: 0
        if (740 >= minVersionCode) {
            return UpdateStatus.SOFT
        }
        return UpdateStatus.FORCE_UPDATE
    }

    enum class UpdateStatus {
        UPTODATE, SOFT, FORCE_UPDATE
    }
}
