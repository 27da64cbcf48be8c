/*
 * Holds the stop-info entries, starting as an empty mutable list rather than null.
 */
package com.elsarel.transitapis.model.gtfs

class GtfsStopInfoResponse {
    var stopInfo: MutableList<GtfsStopinfoStop>? = ArrayList()

    override fun toString(): String {
        return "GtfsStopInfoResponse(stopInfo=$stopInfo)"
    }
}
