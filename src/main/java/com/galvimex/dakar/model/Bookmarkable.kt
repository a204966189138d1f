/*
 * Defines what a bookmarkable item supplies: an id, a type tag that Bookmark.getItem matches on,
 * and by default its Gson JSON.
 */
package com.galvimex.dakar.model

import com.galvimex.dakar.db.DbUtils

interface Bookmarkable {

    val bookmarkId: String?
    val type: String
    val stringValue: String
        get() = DbUtils.gson.toJson(this)

    companion object {

        const val TYPE_VIDEO = "video"
        const val TYPE_NEWS = "news"
    }
}
