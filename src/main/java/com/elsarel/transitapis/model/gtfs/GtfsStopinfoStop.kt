/*
 * Carries one full stop record whose fields are named after the GTFS stops columns in snake_case,
 * and reduces it to the generic Stop. Only the id, name, coordinates, agency and code are copied
 * across. Accessibility, zone, parent station, platform and timezone data stay on this object.
 */
package com.elsarel.transitapis.model.gtfs

import com.elsarel.transitapis.model.Stop

class GtfsStopinfoStop {
    var stop_id: String? = null
    var agency_id: String? = null
    var stop_code: String? = null
    var stop_name: String? = null
    var tts_stop_name: String? = null
    var stop_desc: String? = null
    var stop_lat: Double? = null
    var stop_lon: Double? = null
    var zone_id: String? = null
    var stop_url: String? = null
    /**
     * location_type and wheelchair_boarding are kept as strings, even though GTFS defines them as
     * numeric codes.
     */
    var location_type: String? = null
    var parent_station: String? = null
    var stop_timezone: String? = null
    var wheelchair_boarding: String? = null
    var level_id: String? = null
    var platform_code: String? = null

    override fun toString(): String {
        return ("GtfsStopinfoStop(stop_id=" + stop_id + ", agency_id=" + agency_id
                + ", stop_code=" + stop_code + ", stop_name=" + stop_name
                + ", tts_stop_name=" + tts_stop_name + ", stop_desc=" + stop_desc
                + ", stop_lat=" + stop_lat + ", stop_lon=" + stop_lon
                + ", zone_id=" + zone_id + ", stop_url=" + stop_url
                + ", location_type=" + location_type + ", parent_station=" + parent_station
                + ", stop_timezone=" + stop_timezone + ", wheelchair_boarding=" + wheelchair_boarding
                + ", level_id=" + level_id + ", platform_code=" + platform_code + ")")
    }

    /**
     * Unlike GtfsStop, this sets no sequence number or route list. A null stop_lat or stop_lon
     * makes its !! throw.
     */
    fun getGenericStop(): Stop {
        val stop = Stop()
        stop.setId(stop_id)
        stop.setName(stop_name)
        stop.setLatitude(stop_lat!!)
        stop.setLongitude(stop_lon!!)
        stop.setAgencyApiCode(agency_id)
        stop.setStopNumber(stop_code)
        return stop
    }
}
