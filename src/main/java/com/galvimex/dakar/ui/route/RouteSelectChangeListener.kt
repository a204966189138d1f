/*
 * Callback a host implements to learn which route the pager shows.
 */
package com.galvimex.dakar.ui.route

import com.galvimex.dakar.model.route.Route

interface RouteSelectChangeListener {
    fun onRouteSelectChanged(route: Route?)
}
