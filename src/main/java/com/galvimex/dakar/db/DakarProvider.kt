/*
 * Exposes the two tables through a ContentProvider. Each call matches the URI to a code, runs the
 * SQLite operation on that table and notifies observers of the URI. Query cursors register the
 * same URI, so inserts and deletes made here make observers of that table reload it. The database
 * helper is built lazily on the first data call rather than in onCreate.
 */
package com.galvimex.dakar.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.galvimex.dakar.db.DakarContract.Favorites
import com.galvimex.dakar.db.DakarContract.Tables

class DakarProvider : ContentProvider() {

    companion object {
        const val AUTHORITY = "com.galvimex.anddakarworld.bookmarks"
        const val CODE_BOOKMARKS = 100
        const val CODE_BOOKMARK_ID = 101
        const val CODE_FAVORITES = 200
    }

    /**
     * Recognises the bookmarks table, a single bookmark by numeric id (bookmarks/#) and the
     * favorites table; an unmatched URI makes insert, query and delete throw.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(AUTHORITY, Tables.BOOKMARKS, CODE_BOOKMARKS)
        addURI(AUTHORITY, Tables.BOOKMARKS + "/#", CODE_BOOKMARK_ID)
        addURI(AUTHORITY, Favorites.PATH, CODE_FAVORITES)
    }

    /**
     * Lazy so the helper is only built once the provider has a context.
     */
    private val dbHelper by lazy { DakarDbHelper(context!!) }

    override fun insert(uri: Uri, cv: ContentValues?): Uri? = dbHelper.writableDatabase?.let { db ->
        val id = when (uriMatcher.match(uri)) {
            // With CONFLICT_REPLACE, a row that clashes on a UNIQUE column is deleted and the new
            // row inserted in its place.
            CODE_BOOKMARKS -> db.insertWithOnConflict(Tables.BOOKMARKS, null, cv, SQLiteDatabase.CONFLICT_REPLACE)
            CODE_FAVORITES -> db.insertWithOnConflict(Tables.FAVORITES, null, cv, SQLiteDatabase.CONFLICT_REPLACE)
            else -> throw UnsupportedOperationException("No match uri to insert: " + uri)
        }
        context!!.contentResolver.notifyChange(uri, null)
        // For an id of 5 on the favorites URI this returns favorites/5; if insertWithOnConflict
        // fails it returns -1 and the URI ends in /-1.
        return Uri.withAppendedPath(uri, id.toString())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = dbHelper.readableDatabase?.let { db ->
        val result: Cursor = when (uriMatcher.match(uri)) {
            CODE_BOOKMARKS -> db.query(Tables.BOOKMARKS, projection, selection, selectionArgs, null, null, sortOrder)
            CODE_FAVORITES -> db.query(Tables.FAVORITES, projection, selection, selectionArgs, null, null, sortOrder)
            else -> throw UnsupportedOperationException("No match uri for query: " + uri)
        }
        // Lets the notifyChange calls in insert and delete signal this cursor's observers.
        result.setNotificationUri(context!!.contentResolver, uri)
        return result
    }

    /**
     * Returns the number of rows removed, or 0 without any notification when the writable database
     * is null.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = dbHelper.writableDatabase?.run {
        when (uriMatcher.match(uri)) {
            CODE_BOOKMARKS -> {
                delete(Tables.BOOKMARKS, selection, selectionArgs)
            }
            CODE_BOOKMARK_ID -> {
                // For bookmarks/7 the id 7 is parsed from the last path segment and bound as the
                // _id argument; the caller's selection is ignored.
                delete(Tables.BOOKMARKS, "_id = ?", arrayOf(ContentUris.parseId(uri).toString()))
            }
            CODE_FAVORITES -> {
                delete(Tables.FAVORITES, selection, selectionArgs)
            }
            else -> throw UnsupportedOperationException("No match uri to delete: " + uri)
        }.also { context!!.contentResolver.notifyChange(uri, null) }
    } ?: 0

    override fun onCreate(): Boolean = true
    /**
     * Writes nothing and always reports 0 rows changed.
     */
    override fun update(uri: Uri, cv: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun getType(uri: Uri): String? = null
}
