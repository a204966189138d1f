/*
 * Wraps the OneTrust consent SDK. initOneTrust configures it with ids and urls from string
 * resources plus the device ANDROID_ID. loadPurposes fetches a subject's purposes and turns the
 * JSON into Purpose objects with Gson, and updatePurposes serialises Purposes back into a
 * JSONArray and saves them. Eight of these constants also serve as keys in the tag maps of
 * NotificationUtils.
 */
package com.galvimex.dakar.util

import android.content.Context
import com.google.gson.Gson
import com.galvimex.dakar.R
import com.galvimex.dakar.model.onetrust.Purpose
import com.galvimex.dakar.model.onetrust.PurposesResponse
import com.galvimex.dakar.util.onetrust.OneTrust
import org.json.JSONArray
import org.json.JSONObject

object OneTrustUtils {
    const val NEWS_LETTERS_PARTNERS = "NL_dakar_partners"
    const val RANKING_TRUCK = "rankings_C_dakar"
    const val NEWS_LETTERS_ASO = "NL_dakar_ASO"
    const val RANKING_MOTO = "rankings_M_dakar"
    const val RANKING_QUAD = "rankings_Q_dakar"
    const val LEGAL_TERMS = "legal_terms"
    const val RANKING_AUTO = "rankings_A_dakar"
    const val STAGE_START = "stage_start_dakar"
    const val STAGE_SUMMARY = "stage_summary_dakar"
    const val VIDEO_OF_THE_DAY = "stage_video_of_day_dakar"
    const val RANKING_SSV = "rankings_S_dakar"

    const val ACTIVE_STATUS = "ACTIVE"
    const val WITHDRAWN_STATUS = "WITHDRAWN"

    fun initOneTrust(context: Context) {
        // Only OneTrust.sdkException is caught; it is printed and the method then returns
        // normally.
        try {
            OneTrust.initWithKeys(
                context.getString(R.string.one_trust_preference_center_id),
                context.getString(R.string.one_trust_organization_id),
                context.getString(R.string.one_trust_preference_center_schema_url),
                context.getString(R.string.one_trust_data_subject_url),
                context.getString(R.string.one_trust_authorization_url),
                context.getString(R.string.one_trust_vendor_list_id),
                AppUtils.getUuid(context),
                false,
                false,
                context,
                object : OneTrust.DownloadCallback {
                    // The download result is not used by this callback.
                    override fun onDownloadComplete(jsonObject: JSONObject?, e: Exception?) {
                    }
                })
        } catch (e: OneTrust.sdkException) {
            e.printStackTrace()
        }
    }

    /**
     * callback is optional and runs only when the download succeeds; when an error arrives it is
     * never invoked.
     */
    fun loadPurposes(subjectId: String, callback: ((List<Purpose>) -> Unit)? = null) {
        OneTrust.getInstance().getPurposesForDataSubjectID(subjectId, object :
            OneTrust.DownloadCallback {
            override fun onDownloadComplete(jsonObject: JSONObject?, e: Exception?) {
                if (e != null) return
                // Gson parses the string form of the org.json object into a PurposesResponse.
                val response: PurposesResponse =
                    Gson().fromJson(jsonObject.toString(), PurposesResponse::class.java)

                callback?.invoke(response.purposes)
            }
        })
    }

    fun updatePurposes(subjectId: String, purposes: List<Purpose>, listener: OneTrust.SaveCallback) {
        // Gson turns the list into a JSON string, and org.json parses that into the JSONArray that
        // the save call takes.
        val purposesArray = JSONArray(Gson().toJson(purposes))

        // Success or failure is reported only through listener.
        OneTrust.getInstance().savePurposesForDataSubjectID(
            purposesArray,
            subjectId,
            listener
        )
    }
}
