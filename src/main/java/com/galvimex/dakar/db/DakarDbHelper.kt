/*
 * Opens the bookmarks.db SQLite database and creates both tables from the contract's SQL when the
 * database is first created. On upgrade, both tables are dropped and recreated, so stored
 * bookmarks and favorites are discarded.
 */
package com.galvimex.dakar.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galvimex.dakar.db.DakarContract.Tables

class DakarDbHelper(val context: Context)
    : SQLiteOpenHelper(context, DakarDbHelper.DB_NAME, null, DakarDbHelper.VERSION_CODE) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DakarContract.Bookmarks.SQL_CREATE)
        db.execSQL(DakarContract.Favorites.SQL_CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(DROP_PREFIX + Tables.BOOKMARKS)
        db.execSQL(DROP_PREFIX + Tables.FAVORITES)
        onCreate(db)
    }

    companion object {
        /**
         * Raising this value makes onUpgrade run on existing installs, which wipes all rows.
         */
        const private val VERSION_CODE = 3
        const private val DB_NAME = "bookmarks.db"
        const private val DROP_PREFIX = "DROP TABLE IF EXISTS "
    }
}
