/*
 * Converts a schedule-for-stop reply into non-realtime BusStopPrediction entries for a
 * BusStopScheduleListener, one for each scheduled stop time across every route schedule and
 * direction. Each entry holds an absolute arrival time instead of minutes. Its route short name
 * and headsign come from the reply's route references. A missing body, data or entry yields an
 * empty list, and failures go to onBusScheduleError with a network or conversion message.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.TransitApiService.BusStopScheduleListener
import com.elsarel.transitapis.model.BusStopPrediction
import com.elsarel.transitapis.model.oba.ScheduleForStopResponse
import org.apache.commons.lang3.text.WordUtils
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

internal class ObaBusScheduleCallback(private var listener: BusStopScheduleListener) :
    Callback<ScheduleForStopResponse> {

    override fun onResponse(
        call: Call<ScheduleForStopResponse>,
        response: Response<ScheduleForStopResponse>
    ) {
        val predictions = mutableListOf<BusStopPrediction>()
        val body = response.body()
        if (body != null) {
            if (body.getData() != null) {
                val data = body.getData()!!
                if (data.getEntry() != null) {
                    val entry = data.getEntry()!!

                    for (schedule in entry.getStopRouteSchedules()) {
                        for (direction in schedule.getStopRouteDirectionSchedules()) {
                            for (scheduledTime in direction.scheduleStopTimes) {
                                val prediction = BusStopPrediction()
                                prediction.blockId = null
                                prediction.departing = false
                                prediction.realtime = false
                                // The scheduled arrival value is passed to Joda's DateTime
                                // constructor. predictionMins and seconds are left null because
                                // the time is absolute.
                                prediction.arrivalTime = DateTime(scheduledTime.arrivalTime)
                                prediction.predictionMins = null
                                prediction.runId = scheduledTime.tripId
                                prediction.seconds = null

                                // The references are fetched and scanned inside the innermost
                                // loop, so the route list is searched once for every stop time.
                                val references = body.getData()!!.getReferences()!!
                                for (route in references.getRoutes()) {
                                    // Route ids are matched ignoring case. With no match, routeId
                                    // and headSign keep their defaults, and with several matches
                                    // the last one wins.
                                    if (route.getId().equals(
                                            schedule.getRouteId(),
                                            ignoreCase = true
                                        )
                                    ) {
                                        prediction.routeId = route.getShortName()
                                        // Lowercasing first makes capitalizeFully produce title
                                        // case, so DOWNTOWN TRANSIT CENTER becomes Downtown
                                        // Transit Center, and a null headsign stays null.
                                        prediction.headSign = WordUtils.capitalizeFully(
                                            direction.tripHeadsign?.toLowerCase()
                                        )
                                    }
                                }
                                predictions.add(prediction)
                            }
                        }
                    }
                }
            }
        }
        listener.onBusScheduleLoaded(predictions)
    }

    override fun onFailure(call: Call<ScheduleForStopResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusScheduleError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusScheduleError("Conversion issue")
        }
    }
}
