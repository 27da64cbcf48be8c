/*
 * Maps a NextBus route list into Route objects for the routes listener, in the response's order.
 * onResponse always ends with onRoutesLoaded, which gets an empty list when the body is null, and
 * onFailure reports a short message instead.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.Route
import com.elsarel.transitapis.model.nextbus.NextBusRoutesListBody

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the route list of a NextBus agency, Used by TransitApiService.
 */
internal class NextbusRoutesForAgencyCallback(private val listener: TransitApiService.BusRoutesListener) : Callback<NextBusRoutesListBody> {

    override fun onResponse(call: Call<NextBusRoutesListBody>, response: Response<NextBusRoutesListBody>) {
        val routes = ArrayList<Route>()
        if (response.body() != null) {
            for (nextBusRoute in response.body()!!.routeList) {
                // Routes without a tag are dropped, since the tag is their only identifier here.
                if (nextBusRoute.tag != null) {
                    Log.d("TransitApiService", "Found route" + nextBusRoute.tag!!)
                    val route = Route()
                    route.name = nextBusRoute.title
                    // The tag serves as both the shown id and the route id.
                    route.routeDisplayId = nextBusRoute.tag
                    route.routeID = nextBusRoute.tag
                    routes.add(route)
                }
            }
        } else {
            // Retrofit gives a null body for a non-2xx reply, so an HTTP error lands here and
            // yields an empty list rather than onRoutesError.
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onRoutesLoaded(routes)
    }

    override fun onFailure(call: Call<NextBusRoutesListBody>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRoutesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRoutesError("Conversion issue")
        }
    }
}
