/*
 * Gathers stateless helpers shared across screens: mapping the device language to a supported
 * code, opening urls in an in-app web screen or a custom tab, formatting durations and dates, and
 * disposing Rx subscriptions. The route helpers work as a pair: getCurrentRoutePosition picks the
 * live or next stage and stores the live stage number in PreferenceUtils, and getLastStageNumber
 * builds on that index to find the last stage already run. replaceStageParameter reads that stored
 * live stage, so its output reflects whatever getCurrentRoutePosition last saved.
 */
package com.galvimex.dakar.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.model.route.detail.ExtendedRoute
import com.galvimex.dakar.model.video.Video
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.web.WebDrawerActivity
import com.galvimex.dakar.ui.web.WebUpActivity
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object AppUtils {

    const val PACKAGE_NAME_INSTAGRAM = "com.instagram.android"

    const val ITEMS_BEFORE_AD = 3

    const val EMPTY_INTERVIEW = "http://www.media.example/files/blanc.m4a"

    /**
     * Maps the device language to one of four codes; any other language, such as German, falls
     * back to "en".
     */
    val locale: String get() {
        return when (Locale.getDefault().language) {
            "fr" -> "fr"
            "es" -> "es"
            "ar" -> "ar"
            else -> "en"
        }
    }

    fun initSwipeRefresh(
        swipeRefreshLayout: SwipeRefreshLayout?,
        onRefreshListener: SwipeRefreshLayout.OnRefreshListener?
    ) {
        // Both calls are null-safe, so a screen without the layout gets no setup and no crash.
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener(onRefreshListener)
    }

    fun releaseDisposable(subscription: Disposable?) {
        subscription?.let {
            // Checking isDisposed first lets the call run repeatedly on the same subscription; a
            // null subscription is ignored.
            if (!it.isDisposed) it.dispose()
        }
    }

    /**
     * Unwraps nested ContextWrapper layers through baseContext until an Activity turns up, and
     * returns null once the chain reaches a context that is not a ContextWrapper.
     */
    fun getActivity(context: Context): Activity? {
        var ctx = context

        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }

        return null
    }

    fun openWebActivity(context: Context, url: String?) {
        url?.let {
            context.startActivity(WebUpActivity.getLaunchIntent(context, it))
        }
    }

    fun openCustomTab(context: Context, url: String?) {
        url?.let {
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.launchUrl(context, Uri.parse(url))
            } catch (e: Exception) {
                context.startActivity(WebUpActivity.getLaunchIntent(context, it))
            }
        }
    }

    /**
     * needDrawer defaults to true, so callers get the drawer variant unless they pass false; a
     * null url launches nothing.
     */
    fun openWebActivity(
        context: Context,
        itemMenu: ItemMenu,
        url: String?,
        needTrackingButton: Boolean,
        needDrawer: Boolean = true
    ) {
        url?.let {
            context.startActivity(
                WebDrawerActivity.getLaunchIntent(
                    context,
                    url,
                    itemMenu,
                    needTrackingButton,
                    needDrawer
                )
            )
        }
    }

    /**
     * Treats duration as seconds and prints minutes, an apostrophe and two-digit seconds: 125
     * gives "2'05". Locale.ENGLISH keeps the digits Western on any device language.
     */
    fun getDuration(video: Video) = String.format(
        Locale.ENGLISH,
        "%s'%02d",
        video.duration / 60,
        video.duration % 60
    )

    val categories get() = listOf(
        DakarCategory.MOTO,
        DakarCategory.QUAD,
        DakarCategory.AUTO,
        DakarCategory.SSV,
        DakarCategory.TRUCK
    )

    /**
     * A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe, is
     * shared between callers; the pattern has day precision in UTC.
     */
    fun getNowBuenosFormat(): SimpleDateFormat {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter
    }

    /**
     * The first live route wins and also stores its stage number as the live stage. Otherwise the
     * first route dated after now is chosen, otherwise the last index. Example: none live, dated
     * yesterday, tomorrow and the day after, gives 1. An empty list gives -1.
     */
    fun getCurrentRoutePosition(routes: List<Route>): Int {
        routes.forEachIndexed { index, item ->
            if (item.isLive) {
                PreferenceUtils.liveRouteStage = item.stageNumber.toString()
                return index
            }
        }

        val currentDate = Date()
        routes.forEachIndexed { index, item ->
            if (item.date.after(currentDate)) {
                return index
            }
        }
        return routes.size - 1
    }

    fun getLastStageNumber(extendedRoutes: List<ExtendedRoute>): Int {
        val routes = extendedRoutes.map { it.route }
        // Minus one steps back from the live or upcoming stage to the one before it; at position 0
        // this gives -1, which getOrNull turns into null.
        val currentIndex = getCurrentRoutePosition(routes) - 1
        val lastStageRoute = extendedRoutes.getOrNull(currentIndex)?.route
        if (lastStageRoute != null && lastStageRoute.stageNumber > 0) {
            // Only this branch saves lastStage; a stage found by the walk back below is returned
            // without being stored.
            PreferenceUtils.lastStage = lastStageRoute.stageNumber.toString()
        } else {
            // Walk back to the closest route that has a real stage number
            for (index in currentIndex downTo 0) {
                val stage = extendedRoutes.getOrNull(index)?.route
                if (stage != null && stage.stageNumber > 0) {
                    return stage.stageNumber
                }
            }
        }

        // Reached when the stored route was used, or when no earlier route has a positive stage
        // number; a missing route then yields -1.
        return lastStageRoute?.stageNumber ?: -1
    }

    fun openPilotDetails(context: Context, number: String?) =
        openWebActivity(context, "https://www.rally.example/${locale}/webview/competitor/${number}")

    fun getNumber(number: String?): Int {
        return try {
            // Null or unparsable input gives Int.MAX_VALUE, so such entries come after every real
            // number in an ascending sort.
            number?.toInt() ?: Int.MAX_VALUE
        } catch (e: Exception) {
            Int.MAX_VALUE
        }
    }

    fun getDateFormatString(): String {
        // Only a device whose country is the US gets month-first dates; every other country gets
        // day-first.
        return if (Locale.US.country == Locale.getDefault().country) {
            "MM/dd/yyyy"
        } else {
            "dd/MM/yyyy"
        }
    }

    fun getDateFormat() = SimpleDateFormat(getDateFormatString(), Locale.getDefault())

    /**
     * Reads the device's ANDROID_ID, which OneTrustUtils passes to OneTrust.initWithKeys.
     */
    fun getUuid(context: Context): String = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )

    // Rebuilds the url with the "s" query parameter set to the live stage
    fun replaceStageParameter(url: String?): String {
        val parsedUri = Uri.parse(url)
        val queryParameters = parsedUri.queryParameterNames
        // clearQuery drops the old query, then each name is re-added in its original order. Only
        // the first value of a repeated name survives, since getQueryParameter returns the first
        // one. Example: "?s=3&c=moto" with live stage 7 becomes "?s=7&c=moto".
        val newUri = parsedUri.buildUpon().clearQuery()
        queryParameters.forEach {
            newUri.appendQueryParameter(
                it,
                if (TextUtils.equals(it, "s")) PreferenceUtils.liveRouteStage else parsedUri.getQueryParameter(
                    it
                )
            )
        }
        return newUri.build().toString()
    }

    fun getLiveUrl(category: String = DakarCategory.MOTO.trackingKey): String {
        val liveUrl = DakarApi.initConfig.webviewConfig?.live?.liveUrl
        Log.d("PKK", "live url: $liveUrl/$category")
        return "$liveUrl/$category"
    }
}
