/*
 * Builds BusStopPrediction entries from an arrivals-for-stop reply and hands them to a
 * BusStopPredictionsListener. Each arrival whose predicted time is not before the reply's current
 * time becomes one entry. Its minutes come from the gap between the two times, and its trip id,
 * route short name and headsign are copied across.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.TransitApiService.BusStopPredictionsListener
import com.elsarel.transitapis.model.BusStopPrediction
import com.elsarel.transitapis.model.oba.ArrivalsForStopResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

internal class ObaBusPredictionsCallback(private var listener: BusStopPredictionsListener) :
    Callback<ArrivalsForStopResponse> {

    override fun onResponse(
        call: Call<ArrivalsForStopResponse>,
        response: Response<ArrivalsForStopResponse>
    ) {

        val predictions = mutableListOf<BusStopPrediction>()

        val body = response.body()

        // The body and its data must both exist. Otherwise the loop is skipped and an empty list
        // is delivered below.
        if (body != null && body.getData() != null) {
            val data = body.getData()!!
            if (data.getEntry() != null) {
                val entry = data.getEntry()!!
                if (entry.getArrivalsAndDepartures() != null) {
                    val predictionEntries = entry.getArrivalsAndDepartures()

                    for (predictionEntry in predictionEntries) {
                        // Arrivals whose predicted time is earlier than the reply's current time
                        // are skipped, so the computed minutes are never negative, and an arrival
                        // at exactly the current time gives 0.
                        if (body.getCurrentTime()!!
                                    .toLong() <= predictionEntry.getPredictedArrivalTime()!!.toLong()
                        ) {
                            val busPrediction = BusStopPrediction()
                            // blockId and seconds stay null and departing is false, so only
                            // predictionMins carries the timing for these entries.
                            busPrediction.blockId = null
                            busPrediction.departing = false
                            // The divisions treat both times as milliseconds. With whole-number
                            // times, a gap of 150,000 gives 2 minutes with remainder 30, which
                            // stays 2, while 151,000 gives remainder 31 and becomes 3.
                            var minutes =
                                (predictionEntry.getPredictedArrivalTime()!! - body.getCurrentTime()!!) / 1000 / 60
                            // Round up when more than 30 seconds of the last minute remain
                            if ((predictionEntry.getPredictedArrivalTime()!! - body.getCurrentTime()!!) / 1000 % 60 > 30) {
                                Log.i("BusPredictions", "Would have been " + minutes + " mins")
                                minutes += 1
                            }
                            busPrediction.predictionMins = minutes.toInt()
                            busPrediction.runId = predictionEntry.getTripId()
                            busPrediction.routeId = predictionEntry.getRouteShortName()
                            busPrediction.seconds = null
                            busPrediction.headSign = predictionEntry.getTripHeadsign()

                            predictions.add(busPrediction)
                        }
                    }
                }
            }
        }

        // Called even when nothing passed the checks above, so the listener gets an empty list
        // rather than an error.
        listener.onBusPredictionsLoaded(predictions)

    }

    override fun onFailure(call: Call<ArrivalsForStopResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusPredictionsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusPredictionsError("Conversion issue")
        }
    }
}
