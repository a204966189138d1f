/*
 * Stores a saved item as a type tag, item id and JSON string, and parses the JSON back into a
 * Video or News chosen by the tag.
 */
package com.galvimex.dakar.model

import android.content.ContentValues
import com.galvimex.dakar.db.DakarContract
import com.galvimex.dakar.db.DbUtils
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.model.video.Video

class Bookmark(
    val id: Long,
    val itemId: String?,
    val type: String?,
    val value: String?
) {
    /**
     * Copies the item's id, type and JSON form, with the row id set to 0.
     */
    constructor(item: Bookmarkable) : this(0, item.bookmarkId, item.type, item.stringValue)

    constructor(id: Long, item: Bookmarkable) : this(id, item.bookmarkId, item.type, item.stringValue)

    /**
     * Parses value into the class the type tag names; any other tag, or a null one, gives null.
     */
    fun getItem(): Bookmarkable? = when (type) {
        Bookmarkable.TYPE_VIDEO -> DbUtils.gson.fromJson(value, Video::class.java)
        Bookmarkable.TYPE_NEWS -> DbUtils.gson.fromJson(value, News::class.java)
        else -> null
    }

    fun isNews(): Boolean {
        return type == Bookmarkable.TYPE_NEWS
    }

    fun isVideo(): Boolean {
        return type == Bookmarkable.TYPE_VIDEO
    }

    /**
     * The row id is not put, so only type, item id and value go into the columns.
     */
    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put(DakarContract.Bookmarks.TYPE, type)
        cv.put(DakarContract.Bookmarks.ITEM_ID, itemId)
        cv.put(DakarContract.Bookmarks.VALUE, value)
        return cv
    }
}
