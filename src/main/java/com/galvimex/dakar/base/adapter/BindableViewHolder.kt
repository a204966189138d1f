/*
 * Wraps a data-binding object as a RecyclerView holder, so adapters can reach the generated
 * binding through bindings. The create factory inflates the layout through DataBindingUtil.
 */
package com.galvimex.dakar.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BindableViewHolder<T : ViewDataBinding>(val bindings: T) : RecyclerView.ViewHolder(bindings.root) {
    companion object {
        fun <B : ViewDataBinding> create(inflater: LayoutInflater, @LayoutRes layoutResId: Int, parent: ViewGroup): BindableViewHolder<B> {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            val binding = DataBindingUtil.inflate<B>(inflater, layoutResId, parent, false)
            return BindableViewHolder(binding)
        }
    }

    val context: Context
        get() = itemView.context
}
