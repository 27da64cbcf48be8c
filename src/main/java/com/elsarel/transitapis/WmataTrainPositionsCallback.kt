/*
 * Hands live WMATA train positions to a TrainPositionsListener. onResponse copies the top-level
 * array into a new list, empty when the body is null, and always calls onTrainPositionsLoaded.
 * onFailure calls onTrainPositionsError, with a network message for an IOException and a
 * conversion message for any other throwable.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.wmata.WmataTrainPosition

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for live train positions, Used by TransitApiService. The body is a top-level array
 * and is passed on as it is.
 */
internal class WmataTrainPositionsCallback(private val listener: TransitApiService.TrainPositionsListener) : Callback<List<WmataTrainPosition>> {

    override fun onResponse(call: Call<List<WmataTrainPosition>>, response: Response<List<WmataTrainPosition>>) {
        val trainPositions = ArrayList<WmataTrainPosition>()
        // There is no wrapper object here, so only the body itself is checked for null.
        if (response.body() != null) {
            trainPositions.addAll(response.body()!!)
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onTrainPositionsLoaded(trainPositions)
    }

    override fun onFailure(call: Call<List<WmataTrainPosition>>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onTrainPositionsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onTrainPositionsError("Conversion issue")
        }
    }
}
