/*
 * Turns a NextBus route configuration into one RouteDirection per direction for the route details
 * listener. onResponse first indexes the route's stops by tag. It then walks each direction's stop
 * list and resolves every tag through that index, so stop details come from the route and order
 * comes from the direction. The listener hears once per request: a list, possibly empty, from
 * onResponse, or a message from onFailure.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.RouteDirection
import com.elsarel.transitapis.model.Stop
import com.elsarel.transitapis.model.nextbus.NextBusRouteBody

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for route details for NextBus, Used by TransitApiService. Each direction becomes a
 * RouteDirection whose stops follow the direction's order, looked up by tag in the route's stops.
 */
internal class NextbusRouteDetailsCallback(private val agency: String?, private val listener: TransitApiService.BusRouteDetailsListener) : Callback<NextBusRouteBody> {

    override fun onResponse(call: Call<NextBusRouteBody>, response: Response<NextBusRouteBody>) {

        // Delivered even when empty, so a missing body or route still ends the request with
        // onRouteDetailsLoaded.
        val routeDirections = ArrayList<RouteDirection>()
        if (response.body() != null && response.body()!!.route != null) {
            val route = response.body()!!.route!!
            // Stops without a tag can't be looked up and are left out; if two stops share a tag,
            // associateBy keeps the last one.
            val routeStops = route.stopsList.filter { it.tag != null }.associateBy { it.tag!! }

            for (direction in route.directionsList) {
                val routeDirection = RouteDirection()
                routeDirection.name = direction.title
                routeDirection.id = direction.tag
                routeDirection.directionName = direction.title
                routeDirection.stops = ArrayList()

                for (directionStop in direction.stopsList) {
                    // A direction's tag with no matching route stop is skipped rather than failing
                    // the whole direction.
                    val routeStop = routeStops[directionStop.tag] ?: continue
                    if (routeStop.lat == null || routeStop.lon == null) continue
                    val stop = Stop()
                    // The predictions command asks for a stop by its stopId; a stop without one
                    // falls back to its tag.
                    stop.id = routeStop.stopId ?: routeStop.tag
                    stop.name = routeStop.title
                    stop.latitude = routeStop.lat!!
                    stop.longitude = routeStop.lon!!
                    stop.agencyApiCode = agency
                    // Unlike id, this stays null when stopId is missing.
                    stop.stopNumber = routeStop.stopId
                    (routeDirection.stops as ArrayList<Stop>).add(stop)
                }
                routeDirection.routeIdDisplay = route.tag
                routeDirections.add(routeDirection)
            }
        } else {
            Log.d("TransitApiService", "RouteDetails body is empty")
        }
        listener.onRouteDetailsLoaded(routeDirections)
    }

    /**
     * An IOException means no usable reply arrived; any other throwable, such as a parse error, is
     * reported as a conversion issue.
     */
    override fun onFailure(call: Call<NextBusRouteBody>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRouteDetailsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRouteDetailsError("Conversion issue")
        }
    }
}
