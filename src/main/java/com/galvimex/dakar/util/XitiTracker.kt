/*
 * Sends analytics hits to an AT Internet tracker, mapping app screens and taps to tag strings.
 * init must run first: it stores the application context, which every configuration getter reads
 * from resources, then builds the Tracker and attaches device details as custom objects. hitPage
 * and hitClick are the only methods that talk to the tracker. The category and country helpers
 * pick a tag, fill in any placeholders, and pass the result to one of them.
 */
package com.galvimex.dakar.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.atinternet.tracker.Tracker
import com.galvimex.dakar.R
import com.galvimex.dakar.model.pilot.DakarCategory
import java.util.Locale

object XitiTracker {

    const val TAG_HOME = ""

    const val TAG_FAVORIS = "2019::favoris"
    const val TAG_NOTIFICATIONS = "2019::notifications"
    const val TAG_SPLASH = "2019::splashscreen"
    const val TAG_SEARCH_CLICK = ""
    const val TAG_FAVORI_CLICK = ""
    const val TAG_FAVORI_FILTER_CLICK = ""
    const val TAG_CREDITS_CLICK = "2019::Crédits"
    const val TAG_JEU_CLICK = "2019::Jeu"
    const val TAG_PARTENAIRES_CLICK = "2019::Partenaires"
    const val TAG_COUNTRIES_FLAGS_CLICK = "2019::PlaqueMenu"
    const val TAG_SOCIAL_MEDIA_FACEBOOK = "2019::Social::Facebook"
    const val TAG_SOCIAL_MEDIA_INSTAGRAM = "2019::Social::Instagram"
    private const val TAG_SOCIAL_MEDIA_TIMELINE = "2019::Social::Timeline"
    const val TAG_SOCIAL_MEDIA_TWITTER = "2019::Social::Twitter"
    /**
     * Tags containing <<%s>> are templates and are filled with String.format before sending. For
     * example, formatting with "home" gives the same text with <<home>> in place of <<%s>>.
     */
    const val TAG_SHARE_CLICK = "2019::Partage::<<%s>>"
    const val TAG_POST_DAKAR = "2019::Post-Dakar"
    const val TAG_VIDEOS = "2019::Medias::Videos"
    const val TAG_PHOTOS = "2019::Medias::Photos"
    const val TAG_PHOTOS_CATEGORY = "2019::Medias::Photos::<<%s>>"
    const val TAG_NEWS = "2019::News::News"
    const val TAG_NEWS_DETAILS = "2019::News::News::<<%s/%s>>"
    const val TAG_INTERVIEWS = "2019::News::Interviews"
    const val TAG_INTERVIEWS_DETAILS = "2019::News::Interviews::<<%s/%s>>"

    /**
     * The private category tags below are reachable only through the hit helpers at the bottom of
     * this object, which choose one per DakarCategory value.
     */
    private const val TAG_CLASSEMENTS_MOTO = "2019::Classement::Moto::<<%s>>"
    private const val TAG_CLASSEMENTS_QUAD = "2019::Classement::Quad::<<%s>>"
    private const val TAG_CLASSEMENTS_AUTO = "2019::Classement::Auto::<<%s>>"
    private const val TAG_CLASSEMENTS_SXS = "2019::Classement::SxS::<<%s>>"
    private const val TAG_CLASSEMENTS_CAMION = "2019::Classement::Camion::<<%s>>"
    private const val TAG_CLASSEMENTS_FAVORIS = "2019::Classement::Favoris"


    private const val TAG_PILOTS_MOTO = "2019::Pilotes::Moto"
    private const val TAG_PILOTS_CAMION = "2019::Pilotes::Camion"
    private const val TAG_PILOTS_QUAD = "2019::Pilotes::Quad"
    private const val TAG_PILOTS_SXS = "2019::Pilotes::SxS"
    private const val TAG_PILOTS_AUTO = "2019::Pilotes::Auto"

    private const val TAG_PARCOURS_MOTO = "2019::Parcours::Moto"
    private const val TAG_PARCOURS_CAMION = "2019::Parcours::Camion"
    private const val TAG_PARCOURS_QUAD = "2019::Parcours::Quad"
    private const val TAG_PARCOURS_SXS = "2019::Parcours::SxS"
    private const val TAG_PARCOURS_AUTO = "2019::Parcours::Auto"

    private const val TAG_ETAPES_MOTO = "2019::Etapes::Moto::<<%s>>"
    private const val TAG_ETAPES_CAMION = "2019::Etapes::Camion::<<%s>>"
    private const val TAG_ETAPES_QUAD = "2019::Etapes::Quad::<<%s>>"
    private const val TAG_ETAPES_SXS = "2019::Etapes::SxS::<<%s>>"
    private const val TAG_ETAPES_AUTO = "2019::Etapes::Auto::<<%s>>"

    private const val TAG_ETAPES_RESUME_TEXT = "2019::Etapes::<<%s>>::<<%s>>::Resume_Texte"
    private const val TAG_ETAPES_RESUME_VIDEO = "2019::Etapes::<<%s>>::<<%s>>::Resume_Video"
    const val TAG_ETAPES_RESUME_PROFILE = "2019::Etapes::<<%s>>::<<%s>>::Resume_Profil"

    /**
     * The live-stage tags are public, so callers can also format and send them directly.
     * hitLivePage is the category-based route to them.
     */
    const val TAG_LIVE_DAKAR_MOTO = "2019::etape-live::Moto::<<%s>>"
    const val TAG_LIVE_DAKAR_CAMION = "2019::etape-live::Camion::<<%s>>"
    const val TAG_LIVE_DAKAR_QUAD = "2019::etape-live::Quad::<<%s>>"
    const val TAG_LIVE_DAKAR_SXS = "2019::etape-live::SxS::<<%s>>"
    const val TAG_LIVE_DAKAR_AUTO = "2019::etape-live::Auto::<<%s>>"

    const val TAG_REST_DAY = "2019::repos"
    const val TAG_PRE_DAKAR = "2019::grand-depart::homepage"

    /**
     * These country tags are sent as clicks, not page views, through hitAnimationPaysPage.
     */
    private const val TAG_ANIMATIONS_PAYS_ARGENTINE_CLICK = "2019::Pays::Argentine"
    private const val TAG_ANIMATIONS_PAYS_BOLIVIE_CLICK = "2019::Pays::Bolivie"
    private const val TAG_ANIMATIONS_PAYS_PEROU_CLICK = "2019::Pays::Pérou"

    /**
     * Like the other configuration getters, this one has no backing field. It reads the resource
     * again on each access, so using it before init throws because context is still unset.
     */
    private val level2: Int
        get() = context.resources.getInteger(R.integer.level_2)

    /**
     * Holds the application context that init stores. Only that method assigns it.
     */
    private lateinit var context: Context

    private val log: String
        get() = context.resources.getString(R.string.log)

    private val logSSL: String
        get() = context.resources.getString(R.string.log_ssl)

    private val siteId: String
        get() = context.resources.getString(R.string.site_id)

    private val domain: String
        get() = context.resources.getString(R.string.domain)

    private val pixelPath: String
        get() = context.resources.getString(R.string.pixel_path)

    private val secure: Boolean
        get() = context.resources.getBoolean(R.bool.secure)

    private val plugins: String
        get() = context.resources.getString(R.string.plugins)

    private val storage: String
        get() = context.resources.getString(R.string.storage)

    private val hashUserId: Boolean
        get() = context.resources.getBoolean(R.bool.hash_user_id)

    private val persistIdentifiedVisitor: Boolean
        get() = context.resources.getBoolean(R.bool.persist_identified_visitor)

    private val tvtUrl: String
        get() = context.resources.getString(R.string.tvt_url)

    private val campaignLifetime: Int
        get() = context.resources.getInteger(R.integer.campaign_lifetime)

    private val campaignLastPersistence: Boolean
        get() = context.resources.getBoolean(R.bool.campaign_last_persistence)

    private val tvtVisitDuration: Int
        get() = context.resources.getInteger(R.integer.tvt_visit_duration)

    private val sessionBackgroundDuration: Int
        get() = context.resources.getInteger(R.integer.session_background_duration)

    /**
     * These are the custom-object keys that init attaches once to the tracker.
     */
    private const val OS_VERSION = "os_version"
    private const val DEVICE_MODEL = "device_model"
    private const val DEVICE_CONSTRUCTOR = "device_constructor"
    private const val UUID = "uuid"
    private const val EVENT_LANGUAGE = "langue"

    /**
     * Stays null until init runs. Because every call to the tracker goes through ?., hits made
     * before init do nothing.
     */
    private var tracker: Tracker? = null

    /**
     * Combines the numeric SDK level with the release name. For example, SDK 28 with release "9"
     * gives "Android SDK: 28 (9)".
     */
    private val androidVersion: String
        get() {
            return "Android SDK: ${Build.VERSION.SDK_INT} (${Build.VERSION.RELEASE})"
        }

    /**
     * Must run before any hit that should be recorded. Calling it again replaces the tracker with
     * a new one built from the current resources.
     */
    fun init(context: Context) {
        // Must come first, because every configuration getter below reads from this field. Storing
        // the application context avoids holding on to an Activity.
        this.context = context.applicationContext

        // Uses the ANDROID_ID secure setting as the tracker's visitor identifier. The same value
        // is read again below for the uuid custom variable.
        val identifier = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        val settings = HashMap<String, Any>()
        settings["log"] = log
        settings["logSSL"] = logSSL
        settings["site"] = siteId
        settings["identifier"] = identifier
        settings["domain"] = domain
        settings["pixelPath"] = pixelPath
        settings["secure"] = secure
        settings["plugins"] = plugins
        settings["enableCrashDetection"] = secure
        settings["storage"] = storage
        settings["hashUserId"] = hashUserId
        settings["persistIdentifiedVisitor"] = persistIdentifiedVisitor
        settings["campaignLifetime"] = campaignLifetime
        settings["campaignLastPersistence"] = campaignLastPersistence
        settings["sessionBackgroundDuration"] = sessionBackgroundDuration


        // These device details are collected once here and attached as a custom object. Later hits
        // do not refresh them.
        val customVars = HashMap<String, Any>()
        customVars[OS_VERSION] = androidVersion
        customVars[DEVICE_MODEL] = Build.MODEL
        customVars[DEVICE_CONSTRUCTOR] = Build.MANUFACTURER
        customVars[UUID] = Settings.Secure.getString(this.context.contentResolver, Settings.Secure.ANDROID_ID)
        // Takes the language code from the resource configuration's primary locale. The
        // Locale.getDefault() used for formatting tags may differ from it.
        customVars[EVENT_LANGUAGE] = this.context.resources.configuration.locale.language

        // The tracker is built only after all settings have been gathered, because the settings
        // map is passed to it at construction.
        tracker = Tracker(this.context, settings)
        tracker?.CustomObjects()?.add(customVars)
    }

    /**
     * Records a screen view. The name is used as given, and blank names are ignored.
     */
    fun hitPage(name: String) {
        try {
            // A null or empty name sends nothing and logs nothing.
            if (!TextUtils.isEmpty(name)) {
                // If tracker is null, the ?. chain stops before level2 is evaluated, so nothing
                // reads context. dispatch then sends the screen that was just added.
                tracker?.Screens()?.add(name)?.setLevel2(level2)
                tracker?.dispatch()
                Log.d("XITI", "send analytics: $name")
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Records a tap. Exceptions are caught and ignored here just as in hitPage, so a tracking
     * failure never reaches the caller.
     */
    fun hitClick(tag: String) {
        try {
            if (!TextUtils.isEmpty(tag)) {
                // Unlike hitPage, no separate dispatch call is made here. sendTouch sends the
                // gesture directly.
                tracker?.Gestures()?.add(tag)?.setLevel2(level2)?.sendTouch()
                Log.d("XITI", "click analytics: $tag")
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Fills the matching live-stage template with stageNumber through %s. For example, MOTO with 3
     * sends the Moto live tag ending in ::<<3>>, and SSV maps to the SxS tag.
     */
    fun hitLivePage(category: DakarCategory, stageNumber: Int) {
        when (category) {
            DakarCategory.MOTO -> hitPage(String.format(Locale.getDefault(), TAG_LIVE_DAKAR_MOTO, stageNumber))
            DakarCategory.QUAD -> hitPage(String.format(Locale.getDefault(), TAG_LIVE_DAKAR_QUAD, stageNumber))
            DakarCategory.AUTO -> hitPage(String.format(Locale.getDefault(), TAG_LIVE_DAKAR_AUTO, stageNumber))
            DakarCategory.SSV -> hitPage(String.format(Locale.getDefault(), TAG_LIVE_DAKAR_SXS, stageNumber))
            DakarCategory.TRUCK -> hitPage(String.format(Locale.getDefault(), TAG_LIVE_DAKAR_CAMION, stageNumber))
        }
    }

    /**
     * Accepts only the codes "arg", "bol" and "per". Any other value, including a code in a
     * different letter case, sends nothing.
     */
    fun hitAnimationPaysPage(country: String) {
        when (country) {
            "arg" -> XitiTracker.hitClick(TAG_ANIMATIONS_PAYS_ARGENTINE_CLICK)
            "bol" -> XitiTracker.hitClick(TAG_ANIMATIONS_PAYS_BOLIVIE_CLICK)
            "per" -> XitiTracker.hitClick(TAG_ANIMATIONS_PAYS_PEROU_CLICK)
        }
    }

    /**
     * Sends a fixed route page per category with no placeholders. SSV uses the SxS tag and TRUCK
     * uses the Camion tag.
     */
    fun hitParcoursPage(category: DakarCategory) {
        when (category) {
            DakarCategory.MOTO -> hitPage(TAG_PARCOURS_MOTO)
            DakarCategory.QUAD -> hitPage(TAG_PARCOURS_QUAD)
            DakarCategory.AUTO -> hitPage(TAG_PARCOURS_AUTO)
            DakarCategory.SSV -> hitPage(TAG_PARCOURS_SXS)
            DakarCategory.TRUCK -> hitPage(TAG_PARCOURS_CAMION)
        }
    }

    /**
     * Maps each category to its pilots-list page tag, using the same SSV and TRUCK renaming as
     * hitParcoursPage.
     */
    fun hitPilots(category: DakarCategory) {
        when (category) {
            DakarCategory.MOTO -> hitPage(TAG_PILOTS_MOTO)
            DakarCategory.QUAD -> hitPage(TAG_PILOTS_QUAD)
            DakarCategory.AUTO -> hitPage(TAG_PILOTS_AUTO)
            DakarCategory.SSV -> hitPage(TAG_PILOTS_SXS)
            DakarCategory.TRUCK -> hitPage(TAG_PILOTS_CAMION)
        }
    }

    /**
     * Works like hitLivePage but uses the Etapes templates. For example, TRUCK with 5 sends the
     * Camion stage tag ending in ::<<5>>.
     */
    fun hitParcoursEtapesPage(category: DakarCategory, stageNumber: Int) {
        when (category) {
            DakarCategory.MOTO -> hitPage(String.format(Locale.getDefault(), TAG_ETAPES_MOTO, stageNumber))
            DakarCategory.QUAD -> hitPage(String.format(Locale.getDefault(), TAG_ETAPES_QUAD, stageNumber))
            DakarCategory.AUTO -> hitPage(String.format(Locale.getDefault(), TAG_ETAPES_AUTO, stageNumber))
            DakarCategory.SSV -> hitPage(String.format(Locale.getDefault(), TAG_ETAPES_SXS, stageNumber))
            DakarCategory.TRUCK -> hitPage(String.format(Locale.getDefault(), TAG_ETAPES_CAMION, stageNumber))
        }
    }

    /**
     * Takes the stage as a String, not an Int. It is placed inside <<%s>> unchanged, so a value
     * such as "prologue" goes through as written. An empty string still produces a non-empty tag,
     * so it is sent.
     */
    fun hitClassementsPage(category: DakarCategory, stageNumber: String) {
        when (category) {
            DakarCategory.MOTO -> hitPage(String.format(Locale.getDefault(), TAG_CLASSEMENTS_MOTO, stageNumber))
            DakarCategory.QUAD -> hitPage(String.format(Locale.getDefault(), TAG_CLASSEMENTS_QUAD, stageNumber))
            DakarCategory.AUTO -> hitPage(String.format(Locale.getDefault(), TAG_CLASSEMENTS_AUTO, stageNumber))
            DakarCategory.SSV -> hitPage(String.format(Locale.getDefault(), TAG_CLASSEMENTS_SXS, stageNumber))
            DakarCategory.TRUCK -> hitPage(String.format(Locale.getDefault(), TAG_CLASSEMENTS_CAMION, stageNumber))
        }
    }
}
