/*
 * Adds infinite-scroll triggering to the binding adapter. Binding a row near the end sets
 * isLoading and fires onPaginationListener once. Subclasses clear isLoading when a full page
 * arrives.
 */
package com.galvimex.dakar.base.pagination

import com.galvimex.dakar.base.adapter.BaseBindingAdapter
import com.galvimex.dakar.base.adapter.BindableViewHolder

abstract class BaseBindingLoaderAdapter : BaseBindingAdapter() {
    var onPaginationListener: (() -> Unit)? = null
    open val enablePagination: Boolean = true

    abstract val countPerPage: Int
    @Volatile
    protected var isLoading = false
    val limitCount: Int
        get() = -1
    open val closeItemsCount: Int
        get() = 4

    // True when the position is near the end of the list and the limit (if any) is not reached yet
    fun closeToLast(position: Int): Boolean {
        if (limitCount < 0 || itemCount < limitCount) {
            // With 20 items and closeItemsCount 4, positions 17–19 trigger (20 − 17 = 3 < 4) but
            // 16 does not.
            if (itemCount - position < closeItemsCount) {
                return true
            }
        }
        return false
    }

    override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
        super.onBindViewHolder(holder, position)
        if (enablePagination && !isLoading && closeToLast(position)) {
            // Set before the callback so that further binds near the end do not request the same
            // page again.
            isLoading = true
            onPaginationListener?.invoke()
        }
    }
}
