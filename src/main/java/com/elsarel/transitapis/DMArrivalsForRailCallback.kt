/*
 * Turns the arrivals feed into RailPrediction objects. Each arrival's epoch time becomes whole
 * minutes from now, route names become two-letter codes and the headsign is cleaned up. Arrivals
 * 60 seconds or more in the past are dropped, and the rest keep server order. The listener gets
 * one call per response, with an empty list when there is no body.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.model.RailPrediction
import com.elsarel.transitapis.model.elsarel.DMArrivalsResponse
import java.io.IOException
import org.apache.commons.lang3.text.WordUtils
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DMArrivalsForRailCallback internal constructor(
        private val listener: TransitApiService.RailStationPredictionsListener
) : Callback<DMArrivalsResponse> {

    override fun onResponse(call: Call<DMArrivalsResponse>, response: Response<DMArrivalsResponse>) {

        val predictionList = ArrayList<RailPrediction>()
        if (response.body() != null) {
            for (predictionResponse in response.body()!!.arrivals!!) {
                try {
                    val epochSeconds = predictionResponse.arrivalTime
                    val curEpochSeconds = DateTime().millis / 1000
                    // A null arrival time counts as epoch 0, which lies far in the past and is
                    // dropped below; parseInt throws on text that is not a number or does not fit
                    // an int.
                    val diffSeconds = ((if (epochSeconds == null) 0 else Integer.parseInt(epochSeconds)) - curEpochSeconds).toInt()
                    // round up when more than half a minute remains
                    var diffMins = diffSeconds / 60
                    // Division truncates toward zero: 95 s gives 1 min with 35 s left, so 2; 89 s
                    // gives 1; -20 s gives 0 and is still kept.
                    if (diffSeconds % 60 > 30) {
                        diffMins += 1
                    }

                    if (diffMins > -1) {

                        val prediction = RailPrediction()
                        // Replaces substrings, so the name can sit anywhere in the id: RED becomes
                        // RD and GREEN becomes GR.
                        prediction.routeId = predictionResponse.routeId!!
                        .replace("RED", "RD")
                        .replace("ORANGE", "OR")
                        .replace("BLUE", "BL")
                        .replace("YELLOW", "YL")
                        .replace("SILVER", "SV")
                        .replace("GREEN", "GR")

                        prediction.predictionMins = diffMins
                        prediction.seconds = null
                        // The suffix is removed while the text is still upper case, then the rest
                        // is lowercased and each word capitalized: SHADY GROVE METRO STATION
                        // becomes Shady Grove.
                        prediction.headSign = WordUtils.capitalize(predictionResponse.headsign!!
                        .replace(" METRO STATION", "")
                        .toLowerCase())
                        if (predictionResponse.vehicleInfo != null) {
                            prediction.occupancyStatus = predictionResponse.vehicleInfo!!.vehicle?.occupancyStatus
                            if (predictionResponse.vehicleInfo!!.vehicle != null &&
                                    predictionResponse.vehicleInfo!!.vehicle!!.vehicle != null)
                                // The car count is read from licensePlate, and a missing or
                                // non-numeric value gives 0.
                                prediction.carCount =
                                        predictionResponse.vehicleInfo!!.vehicle!!.vehicle!!.licensePlate?.toIntOrNull() ?: 0
                        }
                        predictionList.add(prediction)
                    }
                } catch (nfe: NumberFormatException) {
                    // Only parseInt can throw here, so just the entry with the bad time is logged
                    // and skipped while the others still load.
                    Log.d("TransitApiService", nfe.localizedMessage)
                }

            }
        }
        listener.onRailPredictionsLoaded(predictionList)
    }

    override fun onFailure(call: Call<DMArrivalsResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRailPredictionsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRailPredictionsError("Conversion issue")
        }
    }
}
