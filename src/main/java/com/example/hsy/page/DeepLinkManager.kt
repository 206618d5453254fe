/*
 * Holds one pending route in a singleton; consumeRoute hands it out once, then clears it.
 */
package com.example.hsy.page

object DeepLinkManager {
    var pendingRoute: String? = null
        private set

    fun setRoute(route: String) {
        pendingRoute = route
    }

    fun consumeRoute(): String? {
        val route = pendingRoute
        pendingRoute = null
        return route
    }
}
