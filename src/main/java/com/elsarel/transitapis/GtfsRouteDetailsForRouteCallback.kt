/*
 * Turns a Retrofit route-directions reply into generic RouteDirection objects and hands them to a
 * BusRouteDetailsListener. onResponse walks down from the body to the route to its directions and
 * converts each entry with getGenericRouteDirection. onFailure sorts the error by exception type.
 * Each path calls exactly one listener method.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.TransitApiService.BusRouteDetailsListener
import com.elsarel.transitapis.model.RouteDirection
import com.elsarel.transitapis.model.gtfs.GtfsRouteDirectionsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

internal class GtfsRouteDetailsForRouteCallback(private var listener : BusRouteDetailsListener) : Callback<GtfsRouteDirectionsResponse> {

    override fun onResponse(call: Call<GtfsRouteDirectionsResponse>, response: Response<GtfsRouteDirectionsResponse>) {

        // Starts empty so that when any level below is missing, the listener still receives an
        // empty list instead of no call at all.
        val directionsList = mutableListOf<RouteDirection>()
        val body = response.body()

        if (body != null) {
            if (body.route != null) {
                val route = body.route!!
                if (route.directions != null) {
                    val directions = route.directions!!
                    if (!directions.isEmpty()) {
                        for (gtfsRouteDirection in directions) {
                            directionsList.add(gtfsRouteDirection.getGenericRouteDirection())
                        }
                    } else
                        Log.d("TransitApiService", "getGtfsRouteDetailsForRoute is empty")
                } else
                    Log.d("TransitApiService", "getGtfsRouteDetailsForRoute is empty")
            } else
                Log.d("TransitApiService", "getGtfsRouteDetailsForRoute is empty")
        } else
            Log.d("TransitApiService", "getGtfsRouteDetailsForRoute is empty")

        // Reached on every response, including non-success HTTP statuses where Retrofit gives a
        // null body, so the listener cannot tell an empty route from a failed request.
        listener.onRouteDetailsLoaded(directionsList)
    }

    override fun onFailure(call: Call<GtfsRouteDirectionsResponse>, t: Throwable) {
        // Retrofit reports network problems as IOException, and every other Throwable is reported
        // here as a conversion issue.
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRouteDetailsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRouteDetailsError("Conversion issue")
        }
    }
}
