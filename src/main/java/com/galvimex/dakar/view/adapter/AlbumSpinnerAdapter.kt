package com.galvimex.dakar.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.galvimex.dakar.R
import com.galvimex.dakar.model.image.Gallery

/**
 * Spinner of the photo albums: each row shows an album title; the drop-down marks the selected
 * album. As in the stage spinners, the collapsed view uses the _dropdown layout and the drop-down
 * rows the plain one, which holds the check mark.
 */
class AlbumSpinnerAdapter : BaseAdapter() {

    private var items: List<Gallery.Item> = emptyList()

    /**
     * Only the drop-down rows read this, to show the check mark.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Null leaves the spinner empty.
     */
    fun setData(data: List<Gallery.Item>?) {
        items = data.orEmpty()
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.spinner_item_route_dropdown, parent, false)
        view.findViewById<TextView>(R.id.title).text = getItem(position).title
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.spinner_item_route, parent, false)
        view.findViewById<TextView>(R.id.title).text = getItem(position).title
        // Set on every row, since a recycled row would keep the previous check state.
        view.findViewById<View>(R.id.check_indicator).visibility =
            if (position == selectedPosition) View.VISIBLE else View.GONE
        return view
    }

    override fun getItem(position: Int): Gallery.Item = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = items.size
}
