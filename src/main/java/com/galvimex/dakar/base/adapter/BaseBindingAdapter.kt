/*
 * Base RecyclerView adapter whose rows are built from data-binding layouts. Subclasses pick a
 * layout per view type and fill each holder in onBind. onBindViewHolder hands every row one shared
 * click listener and stores the holder in the row's tag, so that listener can find the holder and
 * report its current position to itemClickListener.
 */
package com.galvimex.dakar.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.util.share.Shareable

abstract class BaseBindingAdapter : RecyclerView.Adapter<BindableViewHolder<*>>() {
    var itemClickListener: ((context: Context, holder: BindableViewHolder<*>, position: Int) -> Unit)? =
            null

    /**
     * Stored for subclasses to call when a row's share action is used; this class never invokes
     * it.
     */
    var onShareClickListener: ((shareItem: Shareable) -> Unit)? = null

    protected abstract fun getLayoutResId(viewType: Int): Int

    abstract fun onBind(holder: BindableViewHolder<*>, position: Int)

    // The clicked view carries its holder as tag, set in onBindViewHolder
    protected val innerClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (itemClickListener != null) {
                val holder = v.tag as BindableViewHolder<*>
                // adapterPosition is -1 (RecyclerView.NO_POSITION) while the row is being removed
                // or the adapter is changing, so those clicks are dropped.
                if (holder.adapterPosition >= 0) {
                    itemClickListener?.invoke(holder.itemView.context, holder, holder.adapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        val layoutInflater = LayoutInflater.from(parent.context)
        return BindableViewHolder.create<ViewDataBinding>(
                layoutInflater,
                getLayoutResId(viewType),
                parent
        )
    }

    override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
        holder.itemView.setOnClickListener(innerClickListener)
        holder.itemView.tag = holder
        onBind(holder, position)
        // Applies the values set in onBind right away, so the row is laid out with the new data
        // and not one frame late.
        holder.bindings.executePendingBindings()
    }
}
