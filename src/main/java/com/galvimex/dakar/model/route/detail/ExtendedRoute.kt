package com.galvimex.dakar.model.route.detail

import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.model.route.Route
import java.io.Serializable

/**
 *
 * Delegate model to get all info about current route.
 *
 * @param route Stage of rally on some concrete day with detail info about it
 * @param news News about route (if exists)
 * @param videoId Video id (if exists)
 */
data class ExtendedRoute(val route: Route, val news: News?, val videoId: String?) : Serializable
