/*
 * One direction of a route, with its headsign and ordered stops, turned into the generic
 * RouteDirection by getGenericRouteDirection. That method also converts each GtfsStop through
 * getGenericStop.
 */
package com.elsarel.transitapis.model.gtfs

import com.elsarel.transitapis.model.RouteDirection
import com.elsarel.transitapis.model.Stop

class GtfsRouteDirection {
    var routeId: String? = null

    var id: Int? = null

    var headsign: String? = null

    var stops: List<GtfsStop>? = null

    override fun toString(): String {
        return ("GtfsRouteDirection(routeId=" + routeId + ", id=" + id + ", headsign=" + headsign
                + ", stops=" + stops + ")")
    }

    fun getGenericRouteDirection(): RouteDirection {
        val routeDirection: RouteDirection = RouteDirection()
        routeDirection.setDirectionName(headsign)
        // Calling toString on a null Int gives the text "null", not a null id.
        routeDirection.setId(id.toString())
        routeDirection.setRouteIdDisplay(routeId)
        routeDirection.setName(headsign)

        val stopList: MutableList<Stop?> = ArrayList()
        // Making sure we have stops (to avoid nullptr)
        if (stops != null && !stops!!.isEmpty()) {
            // getGenericStop throws if a stop's lat or lon is null, and that ends the whole
            // conversion.
            for (stop in stops!!) {
                stopList.add(stop.getGenericStop())
            }
            routeDirection.setStops(stopList)
        }

        return routeDirection
    }
}
