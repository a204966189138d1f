/*
 * Binds a nullable list of ItemMenu to rows of a single layout, setting each row's text and icon
 * from the entry's resources.
 */
package com.galvimex.dakar.ui.menu

import com.galvimex.dakar.R
import com.galvimex.dakar.base.adapter.BaseBindingAdapter
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.databinding.ListItemMenuBinding

/**
 * Adapter
 */
class MenuAdapter : BaseBindingAdapter() {
    /**
     * Each assignment redraws every row; a null list shows no rows through getItemCount.
     */
    var data: List<ItemMenu>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Expects data to be set and the position to be within its bounds.
     */
    fun getItem(position: Int): ItemMenu {
        return data!![position]
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.list_item_menu

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        val binding = holder.bindings as ListItemMenuBinding
        data!![position].also {
            binding.tvText.setText(it.text)
            binding.ivIcon.setImageResource(it.icon)
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0
}
