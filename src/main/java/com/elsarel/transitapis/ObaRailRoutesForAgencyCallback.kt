/*
 * Picks the rail routes out of a OneBusAway routes-for-agency reply and turns them into TrainLine
 * objects for the rail lines listener, in the response's order. It shares its type list with
 * ObaRoutesForAgencyCallback, which keeps the complement. The same reply split between the two
 * therefore gives each route with an id to exactly one side. onFailure reports a short message
 * instead of a list.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.TrainLine
import com.elsarel.transitapis.model.oba.RoutesForAgencyResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the rail lines of a OneBusAway agency, Used by TransitApiService. Only routes of
 * GTFS route types 0, 1 and 2 become TrainLines.
 */
internal class ObaRailRoutesForAgencyCallback(private val listener: TransitApiService.RailLinesListener) : Callback<RoutesForAgencyResponse> {

    override fun onResponse(call: Call<RoutesForAgencyResponse>, response: Response<RoutesForAgencyResponse>) {
        val lines = ArrayList<TrainLine>()
        if (response.body() != null && response.body()!!.getData() != null && response.body()!!.getData()!!.getList() != null) {
            for (obaRoute in response.body()!!.getData()!!.getList()!!) {
                // A route whose type is null is not in the list and so is excluded.
                if (obaRoute.id != null && obaRoute.type in ObaRoutesForAgencyCallback.RAIL_ROUTE_TYPES) {
                    Log.d("TransitApiService", "Found rail line" + obaRoute.id!!)
                    val line = TrainLine()
                    // Each field falls back when empty. With no short name the code is the id, and
                    // with no long name the name is that code, so a route with only an id uses the
                    // id for both.
                    line.code = if (obaRoute.shortName.isNullOrEmpty()) obaRoute.id else obaRoute.shortName
                    line.name = if (obaRoute.longName.isNullOrEmpty()) line.code else obaRoute.longName
                    // The colour is hex without '#'; a route without one is shown in white.
                    line.color = if (obaRoute.color.isNullOrEmpty()) "FFFFFF" else obaRoute.color
                    lines.add(line)
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        // Sent once per response, empty when any level of the body is missing.
        listener.onRailLinesLoaded(lines)
    }

    override fun onFailure(call: Call<RoutesForAgencyResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRailLinesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRailLinesError("Conversion issue")
        }
    }
}
