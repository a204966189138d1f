/*
 * Adds and removes favorite pilots through the content resolver, storing each Pilot as Gson JSON
 * keyed by the pilot's number. The public functions wrap the blocking resolver calls in a Single
 * that runs them on the io scheduler and delivers the result on the Android main thread once
 * subscribed.
 */
package com.galvimex.dakar.db

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galvimex.dakar.db.DakarContract.Favorites
import com.galvimex.dakar.model.pilot.Pilot

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object DbUtils {

    val gson: Gson = GsonBuilder().create()!!

    private fun insertFavorite(context: Context, pilot: Pilot): Long = ContentValues().apply {
        put(Favorites.PILOT, gson.toJson(pilot))
        put(Favorites.PILOT_NUM, pilot.number)
    }.let {
        val uri = context.contentResolver.insert(Favorites.CONTENT_URI, it)
        // Returns the row id from the provider's result URI, or -1 when the resolver returns null.
        return if (uri != null) ContentUris.parseId(uri) else -1L
    }

    /**
     * A null number deletes nothing and yields 0; otherwise the number is a LIKE pattern matched
     * against num.
     */
    private fun deleteFavorite(context: Context, pilotNum: String?): Long =
            if (pilotNum == null) 0L
            else context.contentResolver.delete(Favorites.CONTENT_URI, Favorites.PILOT_NUM + " like ?", arrayOf(pilotNum)).toLong()

    fun deleteFavoriteObservable(context: Context, pilotNum: String?) = Single.fromCallable { deleteFavorite(context, pilotNum) }!!
            .subscribeOn(Schedulers.io())!!
            .observeOn(AndroidSchedulers.mainThread())!!

    fun insertFavoriteObservable(context: Context, pilot: Pilot) = Single.fromCallable { insertFavorite(context, pilot) }!!
            .subscribeOn(Schedulers.io())!!
            .observeOn(AndroidSchedulers.mainThread())!!
}
