/*
 * Top-level wrapper holding one GtfsRouteDirectionsRoute, or null when none is set.
 */
package com.elsarel.transitapis.model.gtfs

class GtfsRouteDirectionsResponse {
    var route: GtfsRouteDirectionsRoute? = null

    override fun toString(): String {
        return "GtfsRouteDirectionsResponse(route=" + route + ")"
    }
}
