/*
 * Keeps the app's settings, cached startup config, ad timing, stage numbers and last known
 * location in the default SharedPreferences, through one singleton with typed accessors. init must
 * run before any accessor, because every one reads prefs. Every write goes through edit() and
 * apply(), so the new value is visible in memory at once and reaches disk in the background.
 * InitConfig is stored as JSON text through the shared GSON instance.
 */
package com.galvimex.dakar.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import com.google.gson.Gson
import com.galvimex.dakar.model.init.InitConfig

object PreferenceUtils {

	private const val PREF_VERSION = "current_version"
	private const val PREF_LIVE_DAKAR_COUNTRY = "pref_live_dakar_country"
	private const val PREF_IS_ONBOARDING_READ = "pref_is_onboarding_read2"
	private const val PREF_NOTIFICATION_EMAIL = "pref_notification_email"
	private const val PREF_LAST_STAGE = "pref_last_stage"
	private const val PREF_LAST_INTERSTITIAL_AD = "pref_last_intersitial_ad"
	private const val PREF_INIT_CONFIG = "pref_init_config"
	private const val PREF_LIVE_ROUTE_STAGE = "pref_live_route_stage"
	private const val USER_LATITUDE = "user_latitude"
	private const val USER_LONGITUDE = "user_longitude"
	private const val PREF_NOTIFICATON_DIALOG_SHOWN = "pref_notification_dialog_shown"

	/**
	 * Reading this before init has run throws UninitializedPropertyAccessException.
	 */
	private lateinit var prefs: SharedPreferences

	val GSON: Gson = Gson()

	fun init(context: Context) {
		// Calling init again simply replaces the reference with the context's default preferences
		// file.
		prefs = PreferenceManager.getDefaultSharedPreferences(context)
	}

	var initConfig: InitConfig?
		get() {
			// When nothing is stored, getString returns null and Gson turns a null string into
			// null, so the getter returns null rather than throwing.
			return GSON.fromJson(prefs.getString(PREF_INIT_CONFIG, null), InitConfig::class.java)
		}
		set(config) {
			// A null config is written as the JSON text "null", which the getter reads back as
			// null.
			prefs.edit().putString(PREF_INIT_CONFIG, GSON.toJson(config)).apply()
		}

	/**
	 * The caller picks the key, so each notification setting lives under its own entry, and
	 * defValue is returned until that key has been written.
	 */
	fun isNotificationEnabled(key: String, defValue: Boolean): Boolean {
		return prefs.getBoolean(key, defValue)
	}

	fun setNotificationEnabled(key: String, value: Boolean) {
		prefs.edit().putBoolean(key, value).apply()
	}

	var lastInterstitialAd: Long
		get() {
			// Returns 0 until a value has been stored.
			return prefs.getLong(PREF_LAST_INTERSTITIAL_AD, 0)
		}
		set(value) {
			prefs.edit().putLong(PREF_LAST_INTERSTITIAL_AD, value).apply()
		}

	var liveDakarCountry: String?
		get() {
			return prefs.getString(PREF_LIVE_DAKAR_COUNTRY, null)
		}
		set(value) {
			prefs.edit().putString(PREF_LIVE_DAKAR_COUNTRY, value).apply()
		}

	var liveRouteStage: String
		get() {
			// The getString default already covers a missing key, and the elvis only turns the
			// nullable return type into a non-null String.
			return prefs.getString(PREF_LIVE_ROUTE_STAGE, "0") ?: "0"
		}
		// Stored as a normalized integer string; anything unparsable falls back to "0"
		set(value) {
			try {
				// For example "007" is stored as "7" and "" as "0", while "abc" or " 5" makes
				// parseInt throw and the catch stores "0".
				prefs.edit().putString(PREF_LIVE_ROUTE_STAGE, if (TextUtils.isEmpty(value)) "0" else Integer.parseInt(value).toString()).apply()
			} catch (e: NumberFormatException) {
				prefs.edit().putString(PREF_LIVE_ROUTE_STAGE, "0").apply()
			}

		}

	var lastStage: String
		get() {
			return prefs.getString(PREF_LAST_STAGE, "1") ?: "1"
		}
		// Stored as a normalized integer string; anything unparsable falls back to "1"
		set(value) {
			try {
				// For example "12" is stored as "12" and "" as "1", while an unparsable value such
				// as "x" falls into the catch and stores "1".
				prefs.edit().putString(PREF_LAST_STAGE, if (TextUtils.isEmpty(value)) "1" else Integer.parseInt(value).toString()).apply()
			} catch (e: NumberFormatException) {
				prefs.edit().putString(PREF_LAST_STAGE, "1").apply()
			}

		}

	fun isNotificationDialogShown(): Boolean {
		return prefs.getBoolean(PREF_NOTIFICATON_DIALOG_SHOWN, false)
	}

	fun setNotificationDialogShown(value: Boolean) {
		prefs.edit().putBoolean(PREF_NOTIFICATON_DIALOG_SHOWN, value).apply()
	}

	var isOnboardingRead: Boolean
		get() {
			return prefs.getBoolean(PREF_IS_ONBOARDING_READ, false)
		}
		set(value) {
			prefs.edit().putBoolean(PREF_IS_ONBOARDING_READ, value).apply()
		}

	var currentVersion: Int
		get() {
			// Returns 0 when no version has been saved yet.
			return prefs.getInt(PREF_VERSION, 0)
		}
		set(value) {
			prefs.edit().putInt(PREF_VERSION, value).apply()
		}

	fun storeLocation(latitude: Float, longitude: Float) {
		// Both coordinates go into a single edit, so they are applied together and never end up
		// from different calls.
		prefs.edit().putFloat(USER_LATITUDE, latitude).putFloat(USER_LONGITUDE, longitude).apply()
	}

	fun getLocation(): Pair<Float, Float>? {
		// The code checks that both keys exist instead of comparing with the 0.0 default, because
		// 0.0 is a valid stored coordinate. Until storeLocation has run, the result is null.
		if (prefs.contains(USER_LATITUDE) && prefs.contains(USER_LONGITUDE)) {
			val latValue = prefs.getFloat(USER_LATITUDE, 0.0F)
			val longValue = prefs.getFloat(USER_LONGITUDE, 0.0F)
			return Pair(latValue, longValue)
		} else {
			return null
		}
	}
}
