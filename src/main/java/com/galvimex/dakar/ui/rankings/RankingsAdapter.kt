/*
 * Binds a paged list that mixes two kinds of rows: TeamItem entries become ranking rows and String
 * entries become stage header rows. getItemViewType picks the row kind from the item's class,
 * getLayoutResId maps that kind to a layout, and onBind fills the matching binding. Ranking rows
 * show the lead pilot and up to two crew members, and a chevron toggles the crew section. The
 * expanded state lives in expandedItems, which onBind reads and the chevron's click listener
 * changes. rankingType and isFavs are set from outside and decide what the time column shows.
 */
package com.galvimex.dakar.ui.rankings

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.R
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.base.pagination.BaseBindingLoaderTypedAdapter
import com.galvimex.dakar.databinding.ListItemRankingBinding
import com.galvimex.dakar.databinding.ListItemStageBinding
import com.galvimex.dakar.model.pilot.Pilot
import com.galvimex.dakar.model.ranking.TeamItem
import com.galvimex.dakar.model.ranking.withdrawals.WithdrawalsItem
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.WordUtils

import java.util.Locale

import kotlin.collections.listOfNotNull

/**
 * The item type is Any because a single list holds both TeamItem and String items; any other item
 * type makes getItemViewType throw.
 */
class RankingsAdapter(val context: Context) : BaseBindingLoaderTypedAdapter<Any>() {

    private var placeHolder: RoundedBitmapDrawable
    /**
     * Holds the adapter positions of rows whose crew section is open, so the state follows the
     * position and not the item.
     */
    val expandedItems = mutableListOf<Int>()

    var rankingType: RankingType = RankingType.GENERAL
    var isFavs: Boolean = false

    init {
        val resources = context.resources
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.placeholder_square)
        placeHolder = RoundedBitmapDrawableFactory.create(resources, bitmap)
        // Half the longer side gives a circle for a square bitmap: a 100 by 100 bitmap gets a
        // radius of 50.
        placeHolder.cornerRadius = Math.max(bitmap.width, bitmap.height) / 2f
    }

    override fun getLayoutResId(type: Int): Int {
        return when (type) {
            TYPE_RANKING -> R.layout.list_item_ranking
            TYPE_STAGE -> R.layout.list_item_stage
            else -> throw IllegalArgumentException("Unknown type $type")
        }
    }

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        // Each case casts the item and the binding to the types that getItemViewType and
        // getLayoutResId pair with that row kind.
        val type = getItemViewType(position)
        when (type) {
            TYPE_RANKING -> {
                val teamItem = getItem(position) as TeamItem
                val bindings = holder.bindings as ListItemRankingBinding
                bindings.number.text = teamItem.rankingItem.number
                ImageUtils.loadFitCenterCircleCrop(bindings.photo,
                        teamItem.pilot?.pilot?.photoUrl, R.drawable.placeholder_square)
                bindPilot(holder.context, bindings.name1, bindings.flag1, teamItem.pilot?.pilot)
                // The copilot comes before the mechanic, and null entries are dropped, so a team
                // with only a mechanic shows the mechanic in the first crew slot.
                val listPilots = listOfNotNull(teamItem.pilot?.copilot, teamItem.pilot?.mechanic)
                fillCoPilotsInfo(holder.context, bindings, listPilots)
                // A team with no crew gets no chevron, so its crew section cannot be opened.
                bindings.expandIndicator.visibility = if (listPilots.isEmpty()) View.GONE else View.VISIBLE
                bindings.vehicle.text = teamItem.pilot?.pilot?.mark
                // In a withdrawal ranking, the time column shows the withdrawal reason instead of
                // a time, and the rank is hidden.
                if (rankingType == RankingType.WITHDRAWAL) {
                    bindings.rank.visibility = View.GONE
                    bindings.time.text = WithdrawalsItem.getReasonTextById(bindings.root.context,
                            teamItem.rankingItem.withdrawalMotive)
                } else {
                    bindings.rank.visibility = View.VISIBLE
                    bindings.rank.text = teamItem.rankingItem.position

                    // A gap is shown only outside favourites and below the first row: a passGap of
                    // "00:05:12" at position 3 shows "+00:05:12". The leader, favourites and rows
                    // without a gap show the full passTime.
                    if (teamItem.rankingItem.passGap != null && !isFavs && position != 0) {
                        bindings.time.text = "+${teamItem.rankingItem.passGap}"
                    } else {
                        bindings.time.text = teamItem.rankingItem.passTime
                    }
                }
                // Both branches set visibility and icon, because a recycled holder may still show
                // the state of another row.
                if (expandedItems.contains(position)) {
                    bindings.copilots.visibility = View.VISIBLE
                    bindings.expandIndicator.setImageResource(R.drawable.chevron_up)
                } else {
                    bindings.copilots.visibility = View.GONE
                    bindings.expandIndicator.setImageResource(R.drawable.chevron_down)
                }
                bindings.expandIndicator.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The position is read when the click happens, not taken from the bind, so
                        // it matches the holder's current place in the list.
                        val adapterPosition = holder.adapterPosition
                        if (expandedItems.contains(adapterPosition)) {
                            // On a MutableList<Int>, remove takes the value and not an index, so
                            // this drops the stored position.
                            expandedItems.remove(adapterPosition)
                            bindings.copilots.visibility = View.GONE
                            bindings.expandIndicator.setImageResource(R.drawable.chevron_down)
                        } else {
                            // The contains check above keeps each position in the list at most
                            // once.
                            expandedItems.add(adapterPosition)
                            bindings.copilots.visibility = View.VISIBLE
                            bindings.expandIndicator.setImageResource(R.drawable.chevron_up)
                        }
                    }
                })

                if (rankingType == RankingType.WITHDRAWAL)
                    bindings.team.text = WordUtils.capitalize(teamItem.pilot?.pilot?.team)
                else
                    bindings.team.text = WordUtils.capitalize(teamItem.pilot?.pilot?.team)
            }
            TYPE_STAGE -> {
                val item = getItem(position) as String
                val bindings = holder.bindings as ListItemStageBinding
                // A non-numeric string gives -1, the day off. Integer division truncates toward
                // zero: "1203" gives stage 12, any value from -99 to 99 gives 0, and only values at
                // or below -100 give a negative id.
                val raceIdStage = item.toIntOrNull()
                val stageId = raceIdStage?.div(100) ?: -1
                // For a stage id of 12, this shows the stage string, a space and then 12.
                bindings.stage.text = when {
                    stageId == 0 -> context.getString(R.string.stage_prologue)
                    stageId < 0 -> context.getString(R.string.stage_day_off)
                    else -> context.getString(R.string.stage) + " " + stageId
                }
            }
        }
    }

    private fun fillCoPilotsInfo(context: Context, bindings: ListItemRankingBinding,
                                 listPilots: List<Pilot>) {
        // An empty list leaves the second and third name and flag views unchanged.
        if (listPilots.isNullOrEmpty()) {
            return
        }
        // Only the first two entries have views. Any further entries are ignored, and a slot with
        // no entry is hidden.
        for (index in 0 until 2) {
            when (index) {
                0 -> {
                    bindPilot(context, bindings.name2, bindings.flag2, listPilots.getOrNull(index))
                }
                1 -> {
                    bindPilot(context, bindings.name3, bindings.flag3, listPilots.getOrNull(index))
                }
            }
        }
    }

    /**
     * Sets the pilot's name and nation text on one name and flag pair and makes both views
     * visible.
     */
    private fun bindPilot(context: Context, name: TextView, flag: TextView, pilot: Pilot?) {
        // A null pilot hides the views, so a recycled row shows no earlier pilot.
        if (pilot == null) {
            name.visibility = View.GONE
            flag.visibility = View.GONE
            return
        }
        name.text = WordUtils.capitalize(getPilotName(pilot))
        flag.text = WordUtils.capitalize(pilot.nation)
        name.visibility = View.VISIBLE
        flag.visibility = View.VISIBLE
        val countriesBaseUrl = (context.applicationContext as DakarApplication).initConfig?.pilotConfig?.countriesBaseUrl
        pilot.nation?.lowercase(Locale.ENGLISH)
    }

    private fun getPilotName(pilot: Pilot): String? {
        // With a first name of "Abc" and a last name of "Xyz", this gives "A. Xyz". An empty or
        // null first name gives only the last name.
        if (!TextUtils.isEmpty(pilot.firstName)) {
            return "${pilot.firstName?.substring(0, 1)}. ${pilot.lastName}"
        }
        return pilot.lastName
    }

    /**
     * The item's class alone sets the row kind, and getLayoutResId and onBind use the same two
     * constants.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is TeamItem -> TYPE_RANKING
        is String -> TYPE_STAGE
        else -> throw IllegalArgumentException("Unknown type for item ${getItem(position)}")
    }

    /**
     * Tells the base loader adapter that each page holds 20 items.
     */
    override val countPerPage get() = 20

    companion object {
        val TAG: String = RankingsAdapter::class.java.name

        const val TYPE_RANKING = 1
        const val TYPE_STAGE = 2
    }
}
