/*
 * Turns a route-detail response into a list of RouteDirection objects and hands it to the
 * listener. onResponse looks at direction0 and then direction1, and it builds a RouteDirection
 * only for a direction whose stops list is non-null and non-empty. For each such direction it
 * copies the headsign and direction text, and it copies that direction's genericStops after
 * tagging each stop with agency code "wmata" and a stopNumber equal to its id. Every response or
 * failure ends in exactly one listener call: onRouteDetailsLoaded with zero, one or two
 * directions, or onRouteDetailsError.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.RouteDirection
import com.elsarel.transitapis.model.Stop
import com.elsarel.transitapis.model.wmata.WmataRouteDetail

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for route details for WMATA, Used by TransitApiService
 */

internal class WmataRouteDetailsCallback(private val routeId: String?, private val listener: TransitApiService.BusRouteDetailsListener) : Callback<WmataRouteDetail> {

    override fun onResponse(call: Call<WmataRouteDetail>, response: Response<WmataRouteDetail>) {

        // Starts empty, so a null body or a body with no usable direction still reaches the
        // listener as an empty list rather than as an error.
        val routeDirections = ArrayList<RouteDirection>()
        if (response.body() != null) {
            // nothing to report unless at least one direction has stops
            if ((response.body()!!.direction0 == null || response.body()!!.direction0!!.stops == null || response.body()!!.direction0!!.stops!!.isEmpty())
                    && (response.body()!!.direction1 == null || response.body()!!.direction1!!.stops == null || response.body()!!.direction1!!.stops!!.isEmpty())) {
                Log.d("TransitApiService", "RouteDetails is empty")
                listener.onRouteDetailsLoaded(routeDirections)

                // Returning here keeps the final onRouteDetailsLoaded call from firing a second
                // time for the same response.
                return
            }

            Log.d("TransitApiService", "RouteDetails has data")
            // direction0 is handled first, so when both directions have stops it sits at index 0
            // of the list.
            if (response.body()!!.direction0 != null && response.body()!!.direction0!!.stops != null && !response.body()!!.direction0!!.stops!!.isEmpty()) {
                val routeDirection = RouteDirection()
                routeDirection.name = response.body()!!.direction0!!.tripHeadsign
                // No direction id is set, so callers get null here.
                routeDirection.id = null
                routeDirection.directionName = response.body()!!.direction0!!.directionText
                routeDirection.stops = ArrayList()

                for (routeStop in response.body()!!.direction0!!.genericStops) {
                    routeStop.agencyApiCode = "wmata"
                    routeStop.stopNumber = routeStop.id
                    (routeDirection.stops as ArrayList<Stop>).add(routeStop)
                }
                // The constructor's routeId is used as given, so it is null if the caller passed
                // null.
                routeDirection.routeIdDisplay = routeId
                routeDirections.add(routeDirection)
            }

            // If only this direction has stops, it becomes the single element at index 0.
            if (response.body()!!.direction1 != null && response.body()!!.direction1!!.stops != null && !response.body()!!.direction1!!.stops!!.isEmpty()) {
                val routeDirection = RouteDirection()
                routeDirection.name = response.body()!!.direction1!!.tripHeadsign
                for (routeStop in response.body()!!.direction1!!.genericStops) {
                    routeStop.agencyApiCode = "wmata"
                    routeStop.stopNumber = routeStop.id
                }
                routeDirection.id = null
                routeDirection.directionName = response.body()!!.direction1!!.directionText
                routeDirection.stops = ArrayList()
                for (stop in response.body()!!.direction1!!.genericStops) {
                    stop.agencyApiCode = "wmata"
                    stop.stopNumber = stop.id
                    (routeDirection.stops as ArrayList<Stop>).add(stop)
                }
                routeDirection.routeIdDisplay = routeId
                routeDirections.add(routeDirection)
            }
        } else {
            Log.d("TransitApiService", "RouteDetails body is empty")
        }
        listener.onRouteDetailsLoaded(routeDirections)
    }

    override fun onFailure(call: Call<WmataRouteDetail>, t: Throwable) {
        // An IOException means the request itself failed; any other Throwable is reported as a
        // conversion problem.
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRouteDetailsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRouteDetailsError("Conversion issue")
        }
    }
}
