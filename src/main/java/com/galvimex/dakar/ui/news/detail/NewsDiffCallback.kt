/*
 * Tells DiffUtil how to compare two news lists. Two rows match only when their ids are equal and
 * each item has the same bookmarked state in its own bookmark list. A change in bookmarks alone
 * therefore makes a row count as a different item. The companion helpers find an item's bookmark
 * by matching both item id and type.
 */
package com.galvimex.dakar.ui.news.detail

import androidx.recyclerview.widget.DiffUtil
import com.galvimex.dakar.model.Bookmark
import com.galvimex.dakar.model.Bookmarkable
import com.galvimex.dakar.model.news.News

class NewsDiffCallback(private val oldList: List<News>?, private val newList: List<News>?,
                       private val oldBookmarks: List<Bookmark>?, private val newBookmarks: List<Bookmark>?)
    : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areContentsTheSame(oldItemPosition,newItemPosition)

    }

    /**
     * A null list counts as empty.
     */
    override fun getOldListSize() = oldList?.size ?: 0

    override fun getNewListSize() = newList?.size ?: 0

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // getOrNull gives null for a position out of range; two nulls have equal ids and both
        // count as unbookmarked, so they compare as the same.
        val news1 = oldList?.getOrNull(oldItemPosition)
        val news2 = newList?.getOrNull(newItemPosition)

        val isBookmarked1 = isBookmarked(news1, oldBookmarks)
        val isBookmarked2 = isBookmarked(news2, newBookmarks)

        return isBookmarked1 == isBookmarked2 && news1?.id == news2?.id
    }

    companion object {

        fun isBookmarked(bookmarkable: Bookmarkable?, bookmarks: List<Bookmark>?): Boolean {
            if (bookmarkable == null) {
                return false
            }
            // Only whether a match exists matters here; a null bookmark list or no match gives
            // false.
            val index = bookmarks?.indexOfLast {
                it.itemId == bookmarkable.bookmarkId && it.type == bookmarkable.type
            }
            return index != null && index >= 0
        }

        fun getBookmark(bookmarkable: Bookmarkable?, bookmarks: List<Bookmark>?): Bookmark? {
            if (bookmarkable == null) {
                return null
            }
            val index = bookmarks?.indexOfFirst {
                it.itemId == bookmarkable.bookmarkId && it.type == bookmarkable.type
            }
            // A null list or no match (index -1) both give null; when several bookmarks match, the
            // first one is returned.
            return bookmarks?.getOrNull(index ?: -1)
        }
    }
}
