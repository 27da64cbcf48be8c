/*
 * Maps a Retrofit stop lookup reply onto generic Stop objects, one for each entry in stopInfo, and
 * hands them to a BusStopsListener. Failures are reported as a message string through
 * onBusStopsError.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.TransitApiService.BusStopsListener
import com.elsarel.transitapis.model.Stop
import com.elsarel.transitapis.model.gtfs.GtfsStopInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

internal class GtfsStopByStopCodeCallback(private var listener: BusStopsListener) :
    Callback<GtfsStopInfoResponse> {

    override fun onResponse(
        call: Call<GtfsStopInfoResponse>,
        response: Response<GtfsStopInfoResponse>
    ) {
        val stops = mutableListOf<Stop>()
        val body = response.body()
        if (body != null) {
            if (body.stopInfo != null) {
                val stopInfo = body.stopInfo!!
                if (!stopInfo.isEmpty()) {
                    for (gtfsStop in stopInfo) {
                        stops.add(gtfsStop.getGenericStop())
                        // Calls getGenericStop a second time only to produce the log text.
                        Log.d("TransitApiService", gtfsStop.getGenericStop().toString())
                    }
                } else Log.d("TransitApiService", "getGtfsStopByStopCode is empty")
            } else Log.d("TransitApiService", "getGtfsStopByStopCode is empty")
        } else Log.d("TransitApiService", "getGtfsStopByStopCode is empty")
        // Called with an empty list when the body, stopInfo or its entries are missing, so callers
        // see no stops rather than an error.
        listener.onBusStopsLoaded(stops)

    }

    override fun onFailure(call: Call<GtfsStopInfoResponse>, t: Throwable) {
        // IOException means the request did not complete over the network, and any other throwable
        // is labelled a conversion issue.
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusStopsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusStopsError("Conversion issue")
        }
    }
}
