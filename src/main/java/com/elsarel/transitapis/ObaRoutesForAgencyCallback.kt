package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.Route
import com.elsarel.transitapis.model.oba.RoutesForAgencyResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the route list of a OneBusAway agency, Used by TransitApiService. Rail routes
 * (GTFS route types 0, 1 and 2) are left to ObaRailRoutesForAgencyCallback.
 */
internal class ObaRoutesForAgencyCallback(private val listener: TransitApiService.BusRoutesListener) : Callback<RoutesForAgencyResponse> {

    override fun onResponse(call: Call<RoutesForAgencyResponse>, response: Response<RoutesForAgencyResponse>) {
        val routes = ArrayList<Route>()
        if (response.body() != null && response.body()!!.getData() != null && response.body()!!.getData()!!.getList() != null) {
            for (obaRoute in response.body()!!.getData()!!.getList()!!) {
                if (obaRoute.id != null && obaRoute.type !in RAIL_ROUTE_TYPES) {
                    Log.d("TransitApiService", "Found route" + obaRoute.id!!)
                    val route = Route()
                    // OneBusAway often leaves the long name empty; the short name stands in then.
                    route.name = if (obaRoute.longName.isNullOrEmpty()) obaRoute.shortName else obaRoute.longName
                    route.routeDisplayId = obaRoute.shortName
                    route.routeID = obaRoute.id
                    routes.add(route)
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onRoutesLoaded(routes.sortedBy { it.routeDisplayId })
    }

    override fun onFailure(call: Call<RoutesForAgencyResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRoutesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRoutesError("Conversion issue")
        }
    }

    companion object {
        // GTFS route types for tram, subway and rail.
        val RAIL_ROUTE_TYPES = listOf(0, 1, 2)
    }
}
