package com.galvimex.dakar.model

import android.content.ContentValues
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
     * Uses id 0; value is the item's JSON from stringValue.
     */
    constructor(news: Bookmarkable) : this(0, news.bookmarkId, news.type, news.stringValue)

    constructor(id: Long, news: Bookmarkable) : this(id, news.bookmarkId, news.type, news.stringValue)

    /**
     * Only the video and news types are decoded from the stored JSON; a null or any other type
     * gives null.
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
     * The id is not written; only the type, item_id and value columns are set.
     */
    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("type", type)
        cv.put("item_id", itemId)
        cv.put("value", value)
        return cv
    }
}
