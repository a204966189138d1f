/*
 * Gson-mapped row of the withdrawals list, holding the crew, the vehicle, the stage number and the
 * withdrawal_reason string. It implements IRankingItem so it can be handled like a regular ranking
 * row. Reason maps the ids "1" to "6" to string resources, and getReasonTextById turns one id into
 * display text.
 */
package com.galvimex.dakar.model.ranking.withdrawals

import android.content.Context
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import com.galvimex.dakar.R
import com.galvimex.dakar.model.pilot.Pilot
import com.galvimex.dakar.model.ranking.IRankingItem

class WithdrawalsItem : IRankingItem {

    @SerializedName("num")
    val num: String? = null
    @SerializedName("pos")
    val pos: String? = null
    @SerializedName("riders")
    val riders: List<Pilot>? = null
    @SerializedName("engine")
    val engine: Engine? = null

    @SerializedName("stage_num")
    val stageNum: String? = null

    @SerializedName("pass_gap")
    val pass_gap: String? = null
    @SerializedName("pass_time")
    val pass_time: String? = null

    @SerializedName("withdrawal_reason")
    val withdrawalReason: String? = null

    /**
     * Falls back to false when the JSON has no "live" key.
     */
    @SerializedName("live")
    val live: Boolean = false
    @SerializedName("id")
    val id: String? = null
    @SerializedName("points")
    val points: String? = null
    @SerializedName("rnkdate")
    val rnkdate: String? = null
    @SerializedName("rnk_hour")
    val rnk_hour: String? = null

    override val number: String?
        get() = num
    override val position: String?
        get() = pos
    override val passGap: String?
        get() = pass_gap
    override val passTime: String?
        get() = pass_time
    /**
     * Returns the withdrawal_reason string exactly as received, without resolving it to text.
     */
    override val withdrawalMotive: String?
        get() = withdrawalReason

    /**
     * Holds the vehicle details from the nested "engine" object.
     */
    class Engine {
        @SerializedName("team")
        val team: String? = null
        @SerializedName("model")
        val model: String? = null
        @SerializedName("mark")
        val mark: String? = null
    }

    /**
     * Each constant pairs the id that getReasonTextById matches against with the string resource
     * it displays.
     */
    enum class Reason(val id: String, @StringRes val text: Int) {
        WITHDRAWAL("1", R.string.withdrawal_reason_withdrawal),
        DISQUALIFIED("2", R.string.withdrawal_reason_disqualified),
        EXCLUSION("3", R.string.withdrawal_reason_exclusion),
        FORFEIR("4", R.string.withdrawal_reason_forfeit),
        REFUSED("5", R.string.withdrawal_reason_start_refused),
        NOT_STARTED("6", R.string.withdrawal_reason_not_starting);
    }

    companion object {
        /**
         * Matches by exact string comparison, so "3" gives the EXCLUSION text. A null id, "03" or
         * "7" finds no constant and returns an empty string.
         */
        fun getReasonTextById(context: Context, id: String?): String {
            val reason = Reason.values().find { it.id == id }
            return reason?.let { context.getString(it.text) } ?: ""
        }
    }

}
