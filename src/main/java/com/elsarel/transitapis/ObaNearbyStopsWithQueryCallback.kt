/*
 * Builds Stop objects from a OneBusAway stops-for-location reply made with a search query, and
 * passes them to the stops listener in the response's order. Stops are mapped as in
 * ObaNearbyStopsCallback, but there is no search point and no sorting.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.Stop
import com.elsarel.transitapis.model.oba.StopsForLocationResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for stops near a location that match a query for OneBusAway, Used by
 * TransitApiService. The stops keep the order of the response.
 */
internal class ObaNearbyStopsWithQueryCallback(private val listener: TransitApiService.BusStopsListener) : Callback<StopsForLocationResponse> {

    override fun onResponse(call: Call<StopsForLocationResponse>, response: Response<StopsForLocationResponse>) {
        val stopList = ArrayList<Stop>()
        // If the body, the data or the list is missing, the listener gets an empty list rather
        // than an error.
        if (response.body() != null && response.body()!!.getData() != null && response.body()!!.getData()!!.getList() != null) {
            for (obaStop in response.body()!!.getData()!!.getList()!!) {
                // A stop missing its latitude or longitude is left out.
                if (obaStop.lat != null && obaStop.lon != null) {
                    val stop = Stop()
                    stop.id = obaStop.id
                    stop.name = obaStop.name
                    stop.latitude = obaStop.lat!!
                    stop.longitude = obaStop.lon!!
                    stop.stopNumber = obaStop.code
                    // Route ids become one comma-separated string; a null id list is treated as
                    // empty.
                    stop.setRouteList((obaStop.routeIds ?: emptyList()).joinToString(","))
                    stopList.add(stop)
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onBusStopsLoaded(stopList)
    }

    /**
     * Only an IOException counts as a network failure; every other throwable is reported as a
     * conversion issue.
     */
    override fun onFailure(call: Call<StopsForLocationResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusStopsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusStopsError("Conversion issue")
        }
    }
}
