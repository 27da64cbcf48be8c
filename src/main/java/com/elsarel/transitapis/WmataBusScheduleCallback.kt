/*
 * Turns a WMATA schedule at a stop into schedule-only BusStopPrediction objects with absolute
 * arrival times, in the response's order. Each arrival is converted inside its own try block, so
 * one bad time drops only that entry. Each response gives the listener one onBusScheduleLoaded,
 * possibly empty; a failed call gives one onBusScheduleError from onFailure.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.BusStopPrediction
import com.elsarel.transitapis.model.wmata.WmataScheduleAtStopResponse

import java.io.IOException

import org.apache.commons.lang3.text.WordUtils
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the bus schedule at a stop for WMATA, Used by TransitApiService. Builds
 * schedule-only entries (realtime false), one per scheduled arrival.
 */
internal class WmataBusScheduleCallback(private val listener: TransitApiService.BusStopScheduleListener) : Callback<WmataScheduleAtStopResponse> {

    override fun onResponse(call: Call<WmataScheduleAtStopResponse>, response: Response<WmataScheduleAtStopResponse>) {
        val predictionList = ArrayList<BusStopPrediction>()
        if (response.body() != null && response.body()!!.scheduleArrivals != null) {
            for (scheduleArrival in response.body()!!.scheduleArrivals!!) {
                // In Joda a null instant means the current time, so entries without a time are
                // skipped before conversion.
                if (scheduleArrival.scheduleTime == null) continue
                // Parsing throws IllegalArgumentException for a malformed string, and Joda throws
                // a subclass of it for a local time skipped by a daylight-saving change; either
                // way only this entry is lost.
                try {
                    val prediction = BusStopPrediction()
                    prediction.blockId = null
                    prediction.departing = false
                    prediction.realtime = false
                    // ScheduleTime is WMATA's local time without a zone.
                    prediction.arrivalTime = LocalDateTime(scheduleArrival.scheduleTime).toDateTime(DateTimeZone.forID("America/New_York"))
                    prediction.predictionMins = null
                    prediction.runId = scheduleArrival.tripID
                    prediction.seconds = null
                    prediction.routeId = scheduleArrival.routeID
                    // The headsign is lowercased and then each word is capitalised, so "EAST TO
                    // DOWNTOWN" becomes "East To Downtown"; a null headsign stays null.
                    prediction.headSign = WordUtils.capitalizeFully(scheduleArrival.tripHeadsign?.lowercase())
                    predictionList.add(prediction)
                } catch (iae: IllegalArgumentException) {
                    // The failing entry is only logged and is not added to the list.
                    Log.d("TransitApiService", iae.localizedMessage)
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onBusScheduleLoaded(predictionList)
    }

    override fun onFailure(call: Call<WmataScheduleAtStopResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusScheduleError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusScheduleError("Conversion issue")
        }
    }
}
