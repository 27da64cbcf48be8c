/*
 * Converts a WMATA station predictions response into RailPrediction objects for a
 * RailStationPredictionsListener. onResponse walks the trains and keeps those with a usable minute
 * value and a line. It always calls onRailPredictionsLoaded, with an empty list when the body or
 * its trains are null. onFailure reports a network failure for an IOException and a conversion
 * issue for any other throwable.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.RailPrediction
import com.elsarel.transitapis.model.wmata.WmataTrainStationPredictionsResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for rail predictions at one or more stations for WMATA, Used by TransitApiService.
 * "ARR" and "BRD" count as 0 minutes; trains whose Min is empty or not a number are dropped.
 */
internal class WmataPredictionsForStationsCallback(private val listener: TransitApiService.RailStationPredictionsListener) : Callback<WmataTrainStationPredictionsResponse> {

    override fun onResponse(call: Call<WmataTrainStationPredictionsResponse>, response: Response<WmataTrainStationPredictionsResponse>) {
        val predictionList = ArrayList<RailPrediction>()
        if (response.body() != null && response.body()!!.trains != null) {
            for (train in response.body()!!.trains!!) {
                // Min "5" gives 5, "ARR" or "BRD" give 0, and null or "--" give null through
                // toIntOrNull.
                val minutes = when (train.min) {
                    "ARR", "BRD" -> 0
                    else -> train.min?.toIntOrNull()
                }
                // Both a minute value and a line are required, so a train with a null line is
                // dropped even when its minutes parsed.
                if (minutes != null && train.line != null) {
                    val prediction = RailPrediction()
                    prediction.routeId = train.line
                    prediction.predictionMins = minutes
                    // No seconds value is derived from this response.
                    prediction.seconds = null
                    prediction.headSign = train.destinationName
                    // A null or non-numeric car count becomes 0, the value RailPrediction uses for
                    // unknown.
                    prediction.carCount = train.car?.toIntOrNull() ?: 0
                    predictionList.add(prediction)
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onRailPredictionsLoaded(predictionList)
    }

    override fun onFailure(call: Call<WmataTrainStationPredictionsResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRailPredictionsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRailPredictionsError("Conversion issue")
        }
    }
}
