/*
 * Binds each Pilot to a list row, filling the name, nation, photo, birthday, vehicle, team and
 * number. Text passes through WordUtils capitalize before display, and the rider number can be
 * hidden by the init config. Pagination is turned off for this list.
 */
package com.galvimex.dakar.model.pilot

import android.text.TextUtils
import android.view.View
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.base.pagination.BaseBindingLoaderTypedAdapter
import com.galvimex.dakar.databinding.ListItemPilotBinding
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.WordUtils
import java.util.Date
import java.util.Locale

class PilotAdapter : BaseBindingLoaderTypedAdapter<Pilot>() {

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        val pilot = getItem(position)
        // The cast holds because getLayoutResId always returns list_item_pilot, whose generated
        // binding is ListItemPilotBinding.
        val binding = holder.bindings as ListItemPilotBinding
        binding.name.text = WordUtils.capitalize(getPilotName(pilot))
        binding.flag.text = WordUtils.capitalize(pilot.nation)
        ImageUtils.loadFitCenterCircleCrop(
            binding.photo,
            pilot.photoUrl,
            R.drawable.placeholder_square
        )

        DakarApi.initConfig.pilotConfig?.countriesBaseUrl
        pilot.nation?.lowercase(Locale.ENGLISH)

        // Zero means no birth date, and the birthday text is then cleared. Seconds are converted
        // to milliseconds.
        if (pilot.birth != 0L) {
            val date = Date(pilot.birth * 1000)
            binding.birthday.text = AppUtils.getDateFormat().format(date)
        } else {
            binding.birthday.text = ""
        }

        // Builds the vehicle line as the label, then " :", then the mark and model. A missing mark
        // or model is left out, so with neither the text ends at the colon.
        val vehicleBuilder = StringBuilder(holder.context.getString(R.string.player_info_vehicle))
            .append(" :")
        if (!pilot.mark.isNullOrEmpty()) {
            vehicleBuilder.append(" ").append(pilot.mark)
        }
        if (!pilot.model.isNullOrEmpty()) {
            vehicleBuilder.append(" ").append(pilot.model)
        }
        // A null team shows as a dash, and the English locale keeps the format fixed whatever the
        // device settings are.
        val team = String.format(
            Locale.ENGLISH,
            "%s : %s",
            holder.context.getString(R.string.player_info_team),
            pilot.team ?: "-"
        )
        binding.vehicle.text = WordUtils.capitalize(vehicleBuilder.toString())
        binding.team.text = WordUtils.capitalize(team)
        binding.number.text = "${pilot.number} | "
        // Hidden only when the init config says to hide rider numbers; a missing config or flag
        // keeps it visible.
        binding.number.visibility =
            if (PreferenceUtils.initConfig?.hideRiderNumbers == true) View.GONE else View.VISIBLE
    }

    /**
     * Shortens the first name to its initial: "Abc" and "Xyz" give "A. Xyz". With no first name,
     * only the last name is returned, which may be null.
     */
    private fun getPilotName(pilot: Pilot): String? {
        return if (!TextUtils.isEmpty(pilot.firstName)) {
            StringBuilder()
                .append(pilot.firstName?.substring(0, 1)).append(". ")
                .append(pilot.lastName)
                .toString()
        } else {
            pilot.lastName
        }
    }

    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.list_item_pilot
    }

    /**
     * Pagination is off for this adapter, and countPerPage returns zero alongside it.
     */
    override val enablePagination: Boolean
        get() = false

    override val countPerPage: Int
        get() = 0

}
