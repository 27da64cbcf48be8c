/*
 * Passes WMATA standard circuit routes straight through to a StandardCircuitRoutesListener without
 * converting them. onResponse copies the routes into a new list, or leaves it empty when the body
 * or its route list is null. It then always calls onStandardCircuitRoutesLoaded. onFailure calls
 * onStandardCircuitRoutesError, with a network message for an IOException and a conversion message
 * otherwise.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.wmata.WmataStandardRoute
import com.elsarel.transitapis.model.wmata.WmataStandardRoutesResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the track circuits of each line for WMATA, Used by TransitApiService.
 */
internal class WmataStandardCircuitRoutesCallback(private val listener: TransitApiService.StandardCircuitRoutesListener) : Callback<WmataStandardRoutesResponse> {

    override fun onResponse(call: Call<WmataStandardRoutesResponse>, response: Response<WmataStandardRoutesResponse>) {
        val standardRoutes = ArrayList<WmataStandardRoute>()
        if (response.body() != null && response.body()!!.standardRoutes != null) {
            // The route objects are added to a fresh ArrayList, so the listener receives a list of
            // its own.
            standardRoutes.addAll(response.body()!!.standardRoutes!!)
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onStandardCircuitRoutesLoaded(standardRoutes)
    }

    override fun onFailure(call: Call<WmataStandardRoutesResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onStandardCircuitRoutesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onStandardCircuitRoutesError("Conversion issue")
        }
    }
}
