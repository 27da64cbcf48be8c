/*
 * Pairs a route id with its list of GtfsRouteDirection entries. Both stay null unless they are
 * filled in.
 */
package com.elsarel.transitapis.model.gtfs

class GtfsRouteDirectionsRoute {
    var routeId: String? = null

    var directions: List<GtfsRouteDirection>? = null

    override fun toString(): String {
        return "GtfsRouteDirectionsRoute(routeId=" + routeId + ", directions=" + directions + ")"
    }
}
