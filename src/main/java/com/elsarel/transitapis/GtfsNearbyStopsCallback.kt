/*
 * Turns a nearby-stops response into Stop objects tagged with the agency code given at
 * construction, then passes the list to the BusStopsListener. Failures go to onBusStopsError as
 * one of two short messages.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.model.Stop
import com.elsarel.transitapis.model.gtfs.GtfsNearbyStopsResponse
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GtfsNearbyStopsCallback internal constructor(
    private val agency: String?,
    private val listener: TransitApiService.BusStopsListener
) : Callback<GtfsNearbyStopsResponse> {

    override fun onResponse(call: Call<GtfsNearbyStopsResponse>, response: Response<GtfsNearbyStopsResponse>) {

        // A missing body or stops list still yields an empty list delivered as a successful load,
        // not an error.
        val stopList = ArrayList<Stop>()
        if (response.body() != null) {
            if (response.body()!!.stops != null) {
                for (gtfsStop in response.body()!!.stops!!) {
                    val stop = Stop()
                    stop.id = gtfsStop.id
                    stop.name = gtfsStop.name
                    // Coordinates are required here; a stop without lat or lon throws instead of
                    // being skipped.
                    stop.latitude = gtfsStop.lat!!
                    stop.longitude = gtfsStop.lon!!
                    // Every stop in one response gets the same agency value, which may be null.
                    stop.agencyApiCode = agency
                    stopList.add(stop)
                }
            }
        }

        listener.onBusStopsLoaded(stopList)
    }

    override fun onFailure(call: Call<GtfsNearbyStopsResponse>, t: Throwable) {
        // An IOException is reported as a network failure; any other throwable is reported as a
        // conversion issue.
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusStopsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusStopsError("Conversion issue")
        }
    }
}
