/*
 * Turns a OneBusAway stops-for-route reply into RouteDirection objects for the route details
 * listener. The reply lists stop ids per group and keeps full stop records separately under
 * references. onResponse therefore indexes the references by id first and then resolves each
 * group's ids in order. The route id shown on every direction comes from the constructor, not from
 * the reply.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.RouteDirection
import com.elsarel.transitapis.model.Stop
import com.elsarel.transitapis.model.oba.StopForRouteResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for route details for OneBusAway, Used by TransitApiService. Each stop group (one per
 * direction) becomes a RouteDirection whose stops follow the group's order, looked up by id in
 * the response's references.
 */
internal class ObaRouteDetailsCallback(private val routeId: String?, private val listener: TransitApiService.BusRouteDetailsListener) : Callback<StopForRouteResponse> {

    override fun onResponse(call: Call<StopForRouteResponse>, response: Response<StopForRouteResponse>) {

        val routeDirections = ArrayList<RouteDirection>()
        val data = response.body()?.getData()
        // Both the groupings and the referenced stops must be present; if either is missing, the
        // listener gets an empty list.
        if (data?.getEntry()?.getStopGroupings() != null && data.getReferences()?.getStops() != null) {
            // Referenced stops without an id are left out; for a repeated id the last record wins.
            val referencedStops = data.getReferences()!!.getStops()!!.filter { it.id != null }.associateBy { it.id!! }

            for (stopGrouping in data.getEntry()!!.getStopGroupings()!!) {
                // A grouping without groups, or a group without stop ids, adds nothing.
                for (stopGroup in stopGrouping.getStopGroups() ?: emptyList()) {
                    val routeDirection = RouteDirection()
                    // The group's name object supplies both name and directionName.
                    routeDirection.name = stopGroup.getName()?.getName()
                    routeDirection.id = stopGroup.getId()
                    routeDirection.directionName = stopGroup.getName()?.getName()
                    routeDirection.stops = ArrayList()

                    for (stopId in stopGroup.getStopIds() ?: emptyList()) {
                        // Ids missing from the references, and stops without coordinates, are
                        // skipped, so a direction can end up with fewer stops than ids.
                        val obaStop = referencedStops[stopId] ?: continue
                        if (obaStop.lat == null || obaStop.lon == null) continue
                        val stop = Stop()
                        stop.id = obaStop.id
                        stop.name = obaStop.name
                        stop.latitude = obaStop.lat!!
                        stop.longitude = obaStop.lon!!
                        stop.stopNumber = obaStop.code
                        stop.setRouteList((obaStop.routeIds ?: emptyList()).joinToString(","))
                        (routeDirection.stops as ArrayList<Stop>).add(stop)
                    }
                    routeDirection.routeIdDisplay = routeId
                    routeDirections.add(routeDirection)
                }
            }
        } else {
            Log.d("TransitApiService", "RouteDetails body is empty")
        }
        listener.onRouteDetailsLoaded(routeDirections)
    }

    override fun onFailure(call: Call<StopForRouteResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRouteDetailsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRouteDetailsError("Conversion issue")
        }
    }
}
