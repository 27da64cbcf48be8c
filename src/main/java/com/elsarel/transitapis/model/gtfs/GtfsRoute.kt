/*
 * Maps a GTFS route record and turns it into the generic Route model. Gson's @SerializedName binds
 * each snake_case JSON key to a camelCase property. Only three of the ten fields reach
 * getGenericRoute, so agency, type, URL, colors, description and sort order are dropped.
 */
package com.elsarel.transitapis.model.gtfs

import com.elsarel.transitapis.model.Route
import com.google.gson.annotations.SerializedName

class GtfsRoute {
    @SerializedName("route_id")
    var routeId: String? = null
    @SerializedName("agency_id")
    var agencyId: String? = null
    @SerializedName("route_short_name")
    var routeShortName: String? = null
    @SerializedName("route_long_name")
    var routeLongName: String? = null
    @SerializedName("route_desc")
    var routeDesc: String? = null
    @SerializedName("route_type")
    var routeType: Int? = null
    @SerializedName("route_url")
    var routeUrl: String? = null
    /**
     * Color codes are kept as raw strings and are not parsed.
     */
    @SerializedName("route_color")
    var routeColorCode: String? = null
    @SerializedName("route_text_color")
    var routeTextColorCode: String? = null
    @SerializedName("route_sort_order")
    var routeSortOrder: Int? = null

    override fun toString(): String {
        return ("GtfsRoute(routeId=" + routeId + ", agencyId=" + agencyId + ", routeShortName=" + routeShortName
                + ", routeLongName=" + routeLongName + ", routeDesc=" + routeDesc + ", routeType=" + routeType
                + ", routeUrl=" + routeUrl + ", routeColorCode=" + routeColorCode + ", routeTextColorCode="
                + routeTextColorCode + ", routeSortOrder=" + routeSortOrder + ")")
    }

    /**
     * routeLongName goes to setName and routeShortName goes to setRouteDisplayId. Null fields are
     * passed on unchanged.
     */
    fun getGenericRoute(): Route {
        val route = Route()
        route.setRouteID(routeId)
        route.setName(routeLongName)
        route.setRouteDisplayId(routeShortName)
        return route
    }
}
