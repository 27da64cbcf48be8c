/*
 * Copies the vehicle entities of one response into a new list and delivers it to the listener in
 * server order, without filtering.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.elsarel.DMVehicleEntity
import com.elsarel.transitapis.model.elsarel.DMVehiclesResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for realtime bus vehicles, Used by TransitApiService.
 */
internal class DMVehiclesCallback(private val listener: TransitApiService.VehiclesListener) : Callback<DMVehiclesResponse> {

    override fun onResponse(call: Call<DMVehiclesResponse>, response: Response<DMVehiclesResponse>) {
        val vehicles = ArrayList<DMVehicleEntity>()
        // The body and its entity list must both be present; otherwise the response is logged and
        // the listener still gets an empty list.
        if (response.body() != null && response.body()!!.entity != null) {
            vehicles.addAll(response.body()!!.entity!!)
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onVehiclesLoaded(vehicles)
    }

    /**
     * An IOException is a network failure; any other throwable, such as a parse error, is reported
     * as a conversion issue.
     */
    override fun onFailure(call: Call<DMVehiclesResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onVehiclesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onVehiclesError("Conversion issue")
        }
    }
}
