/*
 * Container whose only data is a nullable list of GtfsStop entries.
 */
package com.elsarel.transitapis.model.gtfs

class GtfsNearbyStopsResponse {
    var stops: List<GtfsStop>? = null

    override fun toString(): String {
        return "GtfsNearbyStopsResponse(stops=$stops)"
    }
}
