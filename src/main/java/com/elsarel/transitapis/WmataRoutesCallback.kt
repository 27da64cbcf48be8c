/*
 * Converts a route-list response into Route objects and passes them to the listener in a single
 * onRoutesLoaded call. Entries missing a name or routeId are skipped, as are routeIds containing a
 * lowercase "v" or "c". A null body or a null routeList gives an empty list rather than an error,
 * and onFailure reports a short error string instead.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.Route
import com.elsarel.transitapis.model.wmata.WmataRouteListResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for route list for WMATA, Used by TransitApiService.
 */
internal class WmataRoutesCallback(private val listener: TransitApiService.BusRoutesListener) : Callback<WmataRouteListResponse> {

    override fun onResponse(call: Call<WmataRouteListResponse>, response: Response<WmataRouteListResponse>) {
        val routes = ArrayList<Route>()
        if (response.body() != null) {
            if (response.body()!!.routeList != null) {
                for (wmataRoute in response.body()!!.routeList!!) {
                    // contains is case-sensitive, so a routeId with an uppercase "V" or "C" still
                    // passes this filter.
                    if (wmataRoute.name != null && wmataRoute.routeId != null && !wmataRoute.routeId!!.contains("v") && !wmataRoute.routeId!!.contains("c")) {
                        Log.d("TransitApiService", "Found route" + wmataRoute.routeId!!)
                        val route = Route()
                        route.name = wmataRoute.name
                        // drop everything up to and including the first dash in the name
                        route.name = route.name!!.substring(route.name!!.indexOf("-") + 1)
                        // The display id and the lookup id both take the same unchanged routeId.
                        route.routeDisplayId = wmataRoute.routeId
                        route.routeID = wmataRoute.routeId
                        routes.add(route)
                    }
                }
            } else {
                Log.d("TransitApiService", "response.body() == null")
                Log.d("TransitApiService", response.toString())
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onRoutesLoaded(routes)
    }

    override fun onFailure(call: Call<WmataRouteListResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRoutesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRoutesError("Conversion issue")
        }
    }
}
