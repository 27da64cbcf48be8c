/*
 * One stop with its position, sequence and serving route ids, turned into the generic Stop.
 */
package com.elsarel.transitapis.model.gtfs

import com.elsarel.transitapis.model.Stop

class GtfsStop {
    var id: String? = null

    var code: String? = null

    var name: String? = null

    var sequence: Int? = null

    var lat: Double? = null

    var lon: Double? = null

    /**
     * Starts out empty, so an unassigned list joins to an empty string. Only an explicit null
     * makes the !! in getGenericStop throw.
     */
    var routes: List<String>? = emptyList()

    var agencyId: String? = null

    override fun toString(): String {
        return "GtfsStop(id=$id, code=$code, name=$name, sequence=$sequence, lat=$lat, lon=$lon, routes=$routes, agencyId=$agencyId)"
    }

    fun getGenericStop(): Stop {
        val stop = Stop()
        stop.setId(id)
        stop.setName(name)
        stop.setSequenceNum(sequence)
        stop.setLatitude(lat!!)
        stop.setLongitude(lon!!)
        // Route ids are flattened into one string, so ["10","12"] becomes "10,12".
        stop.setRouteList(routes!!.joinToString(","))
        stop.setAgencyApiCode(agencyId)
        stop.setStopNumber(code)
        return stop
    }
}
