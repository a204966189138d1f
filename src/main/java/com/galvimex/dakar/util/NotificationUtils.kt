/*
 * Links notification preferences to the Batch push SDK. Each key in tagsMap is a OneTrustUtils
 * constant mapped to a Batch user attribute name. setEnabled stores a single choice in
 * PreferenceUtils and mirrors it to Batch, while initTags pushes every stored choice at once. init
 * sets the Batch key, the notification icons and colour, and registers Batch's activity lifecycle
 * helper for the whole application.
 */
package com.galvimex.dakar.util

import android.app.Application
import android.graphics.BitmapFactory
import android.util.Log
import com.batch.android.Batch
import com.batch.android.BatchActivityLifecycleHelper
import com.batch.android.Config
import com.galvimex.dakar.R

object NotificationUtils {

    const val KEY_MOTO = "notification_key_moto"
    const val KEY_QUAD = "notification_key_quad"
    const val KEY_AUTO = "notification_key_auto"
    const val KEY_SSV = "notification_key_ssv"
    const val KEY_TRUCK = "notification_key_truck"

    /**
     * The letter at the end of each ranking attribute matches the letter inside the corresponding
     * OneTrustUtils ranking key, for example M for moto.
     */
    private const val TAG_STAGE_START = "dakar_stage_start"
    private const val TAG_STAGE_SUMMARY = "dakar_stage_summary"
    private const val TAG_VIDEO_OF_DAY = "dakar_video_of_day"
    private const val TAG_RANKING_MOTO = "dakar_rankings_M"
    private const val TAG_RANKING_QUAD = "dakar_rankings_Q"
    private const val TAG_RANKING_AUTO = "dakar_rankings_A"
    private const val TAG_RANKING_SSV = "dakar_rankings_S"
    private const val TAG_RANKING_TRUCK = "dakar_rankings_C"

    val tagsMapDefault = mapOf(
        OneTrustUtils.STAGE_START to TAG_STAGE_START,
        OneTrustUtils.STAGE_SUMMARY to TAG_STAGE_SUMMARY,
        OneTrustUtils.VIDEO_OF_THE_DAY to TAG_VIDEO_OF_DAY,
        OneTrustUtils.RANKING_MOTO to TAG_RANKING_MOTO,
        OneTrustUtils.RANKING_AUTO to TAG_RANKING_AUTO,
        OneTrustUtils.RANKING_QUAD to TAG_RANKING_QUAD,
        OneTrustUtils.RANKING_SSV to TAG_RANKING_SSV,
        OneTrustUtils.RANKING_TRUCK to TAG_RANKING_TRUCK
    )

    /**
     * Holds the same eight pairs as tagsMapDefault, listed in a different order.
     */
    val tagsMap = mapOf(
        OneTrustUtils.RANKING_MOTO to TAG_RANKING_MOTO,
        OneTrustUtils.RANKING_QUAD to TAG_RANKING_QUAD,
        OneTrustUtils.RANKING_AUTO to TAG_RANKING_AUTO,
        OneTrustUtils.RANKING_SSV to TAG_RANKING_SSV,
        OneTrustUtils.STAGE_SUMMARY to TAG_STAGE_SUMMARY,
        OneTrustUtils.VIDEO_OF_THE_DAY to TAG_VIDEO_OF_DAY,
        OneTrustUtils.STAGE_START to TAG_STAGE_START,
        OneTrustUtils.RANKING_TRUCK to TAG_RANKING_TRUCK
    )

    fun isEnabled(key: String) =
        PreferenceUtils.isNotificationEnabled(key, true)


    fun setEnabled(key: String, value: Boolean) {
        PreferenceUtils.setNotificationEnabled(key, value)
        // Only keys present in tagsMap reach Batch; any other key is stored locally and nothing is
        // sent.
        tagsMap[key]?.let {
            Batch.User.editor()
                .setAttribute(it, value)
                .save()
        }
    }

    fun initTags() {
        Log.d("PKK", "Batch.User.getInstallationID(): ${Batch.User.getInstallationID()}")
        // One editor is opened and saved per entry, so a single call makes eight separate saves,
        // each taking its value from the stored preference.
        tagsMap.forEach {
            Batch.User.editor()
                .setAttribute(it.value, isEnabled(it.key))
                .save()
        }
    }

    fun init(application: Application) {
        Batch.setConfig(
            Config(application.getString(R.string.batch_api_key))
        )

        Batch.Push.setSmallIconResourceId(R.drawable.ic_notification_default)
        Batch.Push.setNotificationsColor(0xc4390e)
        Batch.Push.setLargeIcon(BitmapFactory.decodeResource(application.resources, R.drawable.ic_launcher))
        // This helper lets Batch follow activity starts and stops across the whole application.
        application.registerActivityLifecycleCallbacks(BatchActivityLifecycleHelper())
    }
}
