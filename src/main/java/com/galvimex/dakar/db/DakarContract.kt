/*
 * Holds the content URIs, table names, column names and CREATE TABLE statements that the database
 * helper and the content provider share for the bookmarks and favorites tables. Each table's
 * CONTENT_URI is BASE_URI with the table name appended as the single path segment that the
 * provider's URI matcher checks.
 */
package com.galvimex.dakar.db

import android.content.ContentResolver
import android.net.Uri

object DakarContract {
    const private val AUTHORITY = "com.galvimex.anddakarworld.bookmarks"
    val BASE_URI = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).build()!!

    interface Tables {
        companion object {
            const val BOOKMARKS = "bookmarks"
            const val FAVORITES = "favorites"
        }
    }

    object Bookmarks {
        const val _ID = "_id"
        const val PATH = Tables.BOOKMARKS
        const val ITEM_ID = "item_id"
        const val TYPE = "type"
        const val VALUE = "value"
        val CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH)!!

        /**
         * UNIQUE(item_id, type) allows one row per item and type pair, so the provider's
         * replace-on-conflict insert overwrites a pair instead of adding a second row.
         */
        val SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + Tables.BOOKMARKS + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                ITEM_ID + " TEXT, " +
                TYPE + " TEXT, " +
                VALUE + " TEXT, " +
                "UNIQUE(" + ITEM_ID + ", " + TYPE + ") " +
                ")"
    }

    object Favorites {
        val _ID = "_id"
        val PATH = Tables.FAVORITES
        val PILOT = "pilot"
        val PILOT_NUM = "num"
        val CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH)!!

        val SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + Tables.FAVORITES + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                PILOT + " TEXT, " +
                PILOT_NUM + " TEXT UNIQUE " +
                ")"
    }
}
