/*
 * Maps WMATA bus predictions at a stop into BusStopPrediction objects for the predictions
 * listener, keeping the response's order. onResponse always finishes with onBusPredictionsLoaded,
 * which gets an empty list when the body or its prediction list is absent. onFailure reports a
 * short message instead.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.BusStopPrediction
import com.elsarel.transitapis.model.wmata.WmataBusPredictionsResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for bus predictions at a stop for WMATA, Used by TransitApiService. The vehicle id is
 * kept so that vehicle occupancy can be matched to the prediction later.
 */
internal class WmataBusPredictionsCallback(private val listener: TransitApiService.BusStopPredictionsListener) : Callback<WmataBusPredictionsResponse> {

    override fun onResponse(call: Call<WmataBusPredictionsResponse>, response: Response<WmataBusPredictionsResponse>) {
        val predictionList = ArrayList<BusStopPrediction>()
        if (response.body() != null && response.body()!!.predictions != null) {
            for (wmataPrediction in response.body()!!.predictions!!) {
                // Entries without a minute count are dropped.
                if (wmataPrediction.minutes != null) {
                    val prediction = BusStopPrediction()
                    prediction.blockId = null
                    prediction.departing = false
                    prediction.routeId = wmataPrediction.routeID
                    // The minute count is copied unchanged; no finer value is kept, so seconds
                    // stays null.
                    prediction.predictionMins = wmataPrediction.minutes
                    prediction.seconds = null
                    // The trip id becomes the run id, and the direction text becomes the headsign.
                    prediction.runId = wmataPrediction.tripID
                    prediction.headSign = wmataPrediction.directionText
                    prediction.vehicleId = wmataPrediction.vehicleID
                    predictionList.add(prediction)
                }
            }
        } else {
            // Retrofit gives a null body for a non-2xx reply, so an HTTP error ends here as an
            // empty list, not as an error.
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onBusPredictionsLoaded(predictionList)
    }

    override fun onFailure(call: Call<WmataBusPredictionsResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusPredictionsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusPredictionsError("Conversion issue")
        }
    }
}
