/*
 * Treats a video as a stage summary when its tags include both the route number and the category,
 * ignoring case.
 */
package com.galvimex.dakar.util

import com.galvimex.dakar.model.route.Route
import com.galvimex.dakar.model.video.Video

fun Video.isSummaryForRoute(route: Route, category: String?): Boolean {
    val tags = tags ?: return false
    return tags.any { route.stringNum.equals(it, true) } &&
            tags.any { category.equals(it, true) }
}
