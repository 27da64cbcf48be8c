/*
 * Flattens NextBus stop predictions into RailPrediction objects for the rail predictions listener.
 * onResponse nests three loops (route, direction, prediction), so the output keeps that order.
 * Every entry takes its route tag from the enclosing route and its headsign from the enclosing
 * direction. For example, two routes with one direction of three predictions each give six
 * entries.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.RailPrediction
import com.elsarel.transitapis.model.nextbus.NextBusPredictionsBody

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for rail predictions at a stop for NextBus, Used by TransitApiService. Flattens route,
 * then direction, then prediction into one RailPrediction per entry.
 */
internal class NextbusTrainPredictionsCallback(private val listener: TransitApiService.RailStationPredictionsListener) : Callback<NextBusPredictionsBody> {

    override fun onResponse(call: Call<NextBusPredictionsBody>, response: Response<NextBusPredictionsBody>) {
        val predictionList = ArrayList<RailPrediction>()
        val body = response.body()
        if (body != null && body.predictions != null) {
            for (routePredictions in body.predictionsList!!) {
                for (directionsPredictions in routePredictions.directionsList!!) {
                    for (prediction in directionsPredictions.predictionsList) {
                        val railPrediction = RailPrediction()
                        railPrediction.routeId = routePredictions.routeTag
                        // Minutes become an Int, and seconds are kept alongside as a Double.
                        railPrediction.predictionMins = prediction!!.getMinutes().toInt()
                        railPrediction.seconds = prediction.getSeconds().toDouble()
                        // The direction title is the headsign for every prediction in that
                        // direction.
                        railPrediction.headSign = directionsPredictions.title
                        predictionList.add(railPrediction)
                    }
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        // Called once per response, with an empty list when the body or its predictions are
        // absent.
        listener.onRailPredictionsLoaded(predictionList)
    }

    override fun onFailure(call: Call<NextBusPredictionsBody>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRailPredictionsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRailPredictionsError("Conversion issue")
        }
    }
}
