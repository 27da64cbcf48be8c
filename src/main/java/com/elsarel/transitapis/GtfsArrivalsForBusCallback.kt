/*
 * Turns the arrivals feed into BusStopPrediction objects. Each epoch arrival time becomes minutes
 * from now, and arrivals 60 seconds or more in the past are dropped. Route ids and headsigns are
 * shortened and cleaned the same way as in the rail callback. The list is sorted by minutes before
 * one call to the listener.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.model.BusStopPrediction
import com.elsarel.transitapis.model.elsarel.DMArrivalsResponse
import java.io.IOException
import java.util.Locale
import org.apache.commons.lang3.text.WordUtils
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GtfsArrivalsForBusCallback internal constructor(
    private val listener: TransitApiService.BusStopPredictionsListener
) : Callback<DMArrivalsResponse> {

    override fun onResponse(call: Call<DMArrivalsResponse>, response: Response<DMArrivalsResponse>) {

        val predictionList = ArrayList<BusStopPrediction>()
        if (response.body() != null) {
            for (predictionResponse in response.body()!!.arrivals!!) {
                try {
                    val epochSeconds = predictionResponse.arrivalTime
                    val curEpochSeconds = DateTime().millis / 1000
                    // A null arrival time counts as epoch 0 and is dropped by the check below;
                    // non-numeric text throws and is caught for that entry alone.
                    val diffSeconds = ((if (epochSeconds == null) 0 else Integer.parseInt(epochSeconds)) - curEpochSeconds).toInt()
                    // round up when more than half a minute remains
                    var diffMins = diffSeconds / 60
                    // Rounds to the nearest minute, with a half minute rounding down: 150 s is 2
                    // min with 30 left, so 2; 151 s gives 3.
                    if (diffSeconds % 60 > 30) {
                        diffMins += 1
                    }

                    if (diffMins > -1) {

                        val prediction = BusStopPrediction()
                        prediction.routeId = predictionResponse.routeId!!.replace("RED", "RD")
                                .replace("ORANGE", "OR")
                                .replace("BLUE", "BL")
                                .replace("YELLOW", "YL")
                                .replace("SILVER", "SV")
                                .replace("GREEN", "GR")

                        prediction.predictionMins = diffMins
                        prediction.seconds = null
                        prediction.headSign = WordUtils.capitalize(predictionResponse.headsign!!
                                .replace(" METRO STATION", "")
                                .toLowerCase(Locale.getDefault()))
                        // Occupancy comes from the vehicle info when it is present; unlike the
                        // rail callback, no car count is set.
                        if (predictionResponse.vehicleInfo != null)
                            prediction.occupancyStatus = predictionResponse.vehicleInfo!!.vehicle?.occupancyStatus

                        predictionList.add(prediction)
                    }
                } catch (nfe: NumberFormatException) {
                    // Logs and skips only the entry whose arrival time failed to parse.
                    Log.d("TransitApiService", nfe.localizedMessage)
                }

            }
        }
        // sortBy is stable, so buses due in the same minute keep server order.
        if (predictionList.size > 1) {
            predictionList.sortBy { it.predictionMins }
        }
        listener.onBusPredictionsLoaded(predictionList)
    }

    override fun onFailure(call: Call<DMArrivalsResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusPredictionsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusPredictionsError("Conversion issue")
        }
    }
}
