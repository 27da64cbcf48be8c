/*
 * Turns a Retrofit response of nearby WMATA stops into Stop objects and passes them to a
 * TransitApiService.BusStopsListener. onResponse builds the list and always calls
 * onBusStopsLoaded. When the body or its stops are missing, it logs the response and passes an
 * empty list. onFailure calls onBusStopsError instead, with a short message chosen by whether the
 * throwable is an IOException.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.Stop
import com.elsarel.transitapis.model.wmata.WmataNearbyStopsResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for bus stops near a location for WMATA, Used by TransitApiService.
 */
internal class WmataNearbyStopsCallback(private val listener: TransitApiService.BusStopsListener) : Callback<WmataNearbyStopsResponse> {

    override fun onResponse(call: Call<WmataNearbyStopsResponse>, response: Response<WmataNearbyStopsResponse>) {
        val stopList = ArrayList<Stop>()
        if (response.body() != null && response.body()!!.stops != null) {
            for (wmataStop in response.body()!!.stops!!) {
                // A stop missing either coordinate is dropped from the list rather than added with
                // default coordinates.
                if (wmataStop.lat != null && wmataStop.lon != null) {
                    val stop = Stop()
                    stop.id = wmataStop.stopID
                    stop.name = wmataStop.name
                    stop.latitude = wmataStop.lat!!
                    stop.longitude = wmataStop.lon!!
                    stop.agencyApiCode = "wmata"
                    // The WMATA stop id also serves as the displayed stop number.
                    stop.stopNumber = wmataStop.stopID
                    // A null routes list gives an empty string; routes ["10A", "10B"] give
                    // "10A,10B".
                    stop.setRouteList((wmataStop.routes ?: emptyList()).joinToString(","))
                    stopList.add(stop)
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onBusStopsLoaded(stopList)
    }

    override fun onFailure(call: Call<WmataNearbyStopsResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusStopsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusStopsError("Conversion issue")
        }
    }
}
