/*
 * Keeps the pagination adapter's rows in a typed list. setInnerData replaces the list, and addData
 * appends a page. Both re-decide isLoading from the page size, which re-enables or stops further
 * pagination.
 */
package com.galvimex.dakar.base.pagination

abstract class BaseBindingLoaderTypedAdapter<T> : BaseBindingLoaderAdapter() {
    protected val innerData = mutableListOf<T>()

    var initialDataCount = 0
        private set

    var data: List<T>
        get() = innerData
        set(value) {
            setInnerData(value)
        }

    open fun setInnerData(value: List<T>) {
        innerData.clear()
        innerData.addAll(value)
        initialDataCount = value.size
        // A page shorter than countPerPage means there is nothing more to load
        isLoading = value.size < countPerPage
        notifyDataSetChanged()
    }

    open fun addData(items: List<T>?) {
        // A null page changes nothing, so isLoading keeps its current value.
        items?.let {
            isLoading = items.size < countPerPage
            val startPosition = innerData.size
            innerData.addAll(items)
            // Only the appended range is announced, so the existing rows are not rebound.
            notifyItemRangeInserted(startPosition, items.size)
        }
    }

    fun getItem(position: Int) = data[position]

    override fun getItemCount(): Int {
        return data.size
    }
}
