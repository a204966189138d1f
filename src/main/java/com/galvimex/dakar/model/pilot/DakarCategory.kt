/*
 * Lists the vehicle categories, each tying a display label, a numeric id, a notification
 * preference key, a tracking key and a tag.
 */
package com.galvimex.dakar.model.pilot

import androidx.annotation.StringRes
import com.galvimex.dakar.R

enum class DakarCategory(
    @StringRes val labelId: Int,
    val category: Int,
    val prefKey: String,
    val trackingKey: String,
    val dmTag: String
) {

    AUTO(R.string.tab_auto, 1, "notification_key_auto", "a", "Auto"),
    MOTO(R.string.tab_moto, 2, "notification_key_moto", "m", "Moto"),
    TRUCK(R.string.tab_truck, 3, "notification_key_truck", "c", "Camion"),
    QUAD(R.string.tab_quad, 4, "notification_key_quad", "q", "Quad"),
    SSV(R.string.tab_ssv, 5, "notification_key_ssv", "s", "SXS");

    companion object {
        /**
         * Scans every entry, so an id outside 1 to 5 gives null.
         */
        fun getCategory(category: Int): DakarCategory? {
            return values().firstOrNull { it.category == category }
        }
    }
}
