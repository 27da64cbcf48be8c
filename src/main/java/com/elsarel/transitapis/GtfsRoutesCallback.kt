/*
 * Converts a Retrofit routes reply into a sorted list of generic Route objects for a
 * BusRoutesListener. onResponse copies the id, long name and short name from each usable entry.
 * onFailure reports a network or conversion message string.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.TransitApiService.BusRoutesListener
import com.elsarel.transitapis.model.Route
import com.elsarel.transitapis.model.gtfs.GtfsRoutesResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

internal class GtfsRoutesCallback(private var listener : BusRoutesListener) : Callback<GtfsRoutesResponse> {

    override fun onResponse(call: Call<GtfsRoutesResponse>, response: Response<GtfsRoutesResponse>) {
        val routes = mutableListOf<Route>()

        val body = response.body()

        if (body != null) {
            if (body.routes != null) {
                val gtfsRoutes = body.routes!!
                for (gtfsRoute in gtfsRoutes) {
                    // Entries missing a long name or an id are dropped, while a missing short name
                    // is kept and only leaves routeDisplayId unset.
                    if (gtfsRoute.routeLongName != null && gtfsRoute.routeId != null) {
                        Log.d("TransitApiService", "Found route" + gtfsRoute.routeId)
                        val route = Route()
                        route.name = gtfsRoute.routeLongName
                        route.routeDisplayId = gtfsRoute.routeShortName
                        route.routeID = gtfsRoute.routeId
                        routes.add(route)
                    }
                }
            } else {
                Log.d("TransitApiService", "response.body() == null")
                // Logs the whole Response, whose text includes the HTTP status code, to show why
                // no routes arrived.
                Log.d("TransitApiService", response.toString())
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }

        // sortedBy places any null display id first, and an empty list is still delivered through
        // onRoutesLoaded rather than as an error.
        listener.onRoutesLoaded(routes.sortedBy { it.routeDisplayId })
    }

    override fun onFailure(call: Call<GtfsRoutesResponse>, t: Throwable) {
        // Retrofit signals network problems with IOException, and every other Throwable is
        // labelled a conversion issue.
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRoutesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRoutesError("Conversion issue")
        }
    }
}
