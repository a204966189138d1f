/*
 * Spinner adapter over a nullable list of routes that shows each route by its name. Dropdown rows
 * add the stage name in parentheses and a check mark on selectedPosition. Setting either data or
 * selectedPosition redraws the rows.
 */
package com.galvimex.dakar.ui.route.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.galvimex.dakar.R
import com.galvimex.dakar.model.route.Route

class StageSpinnerAdapter : BaseAdapter() {

    var data: List<Route>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var selectedPosition: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Recycled views are reused as given, so every shown field is rewritten on each call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context: Context = parent.context
        val view = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.spinner_item_stage_dropdown, parent, false)
        val item = getItem(position)

        view.findViewById<TextView>(R.id.title).text = item.getName(context)

        return view
    }

    override fun getCount(): Int = data?.size ?: 0

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context: Context = parent.context
        val view = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.spinner_item_stage, parent, false)

        val item = getItem(position)

        view.findViewById<TextView>(R.id.path).text = item.stageName?.let { "($it)" } ?: ""


        view.findViewById<TextView>(R.id.title).text = item.getName(context)

        // Both states are set because a recycled row may carry the other one.
        view.findViewById<View>(R.id.check_indicator).visibility = if (position == selectedPosition) View.VISIBLE else View.GONE

        return view
    }

    /**
     * Throws when data is null; getCount reports 0 in that case, so the spinner does not ask for
     * items.
     */
    override fun getItem(position: Int): Route = data!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Returns the first index whose stage number matches; a null number, null data or no match all
     * give 0, e.g. stages 1, 2, 3 with number 7 gives 0.
     */
    fun getRoutePositionByStageNumber(number: Int?): Int {
        return data?.withIndex()?.firstOrNull { number != null && it.value.stageNumber == number }?.index ?: 0
    }
}
