/*
 * Flattens a NextBus predictions reply, nested as routes, then directions, then individual
 * predictions, into one BusStopPrediction list for a BusStopPredictionsListener. Each prediction
 * becomes one entry carrying its block, departure flag, minutes and seconds. Each entry also gets
 * the route tag and a headsign built from the direction and route titles.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.TransitApiService.BusStopPredictionsListener
import com.elsarel.transitapis.model.BusStopPrediction
import com.elsarel.transitapis.model.nextbus.NextBusPredictionsBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

internal class NextbusBusPredictionsCallback(private var listener: BusStopPredictionsListener) :
    Callback<NextBusPredictionsBody> {

    override fun onResponse(
        call: Call<NextBusPredictionsBody>,
        response: Response<NextBusPredictionsBody>
    ) {
        val buses = mutableListOf<BusStopPrediction>()

        val body = response.body()

        if (body != null) {
            if (body.predictions != null) {
                val predictionsList = body.predictionsList!!
                for (routePredictions in predictionsList) {
                    val directionsList = routePredictions.directionsList!!
                    for (directionsPredictions in directionsList) {
                        // The output holds one entry per prediction across all routes and
                        // directions, in the order the reply lists them.
                        for (prediction in directionsPredictions.predictionsList) {
                            val busPrediction = BusStopPrediction()
                            busPrediction.blockId = prediction!!.getBlock()
                            busPrediction.departing = prediction.isDeparture()
                            busPrediction.predictionMins = prediction.getMinutes().toInt()
                            // runId stays null here, and this callback fills blockId and seconds
                            // instead.
                            busPrediction.runId = null
                            busPrediction.routeId = routePredictions.routeTag
                            busPrediction.seconds = prediction.getSeconds().toDouble()
                            // trimIndent drops the blank first and last lines and the shared
                            // indent. A direction title Inbound and a route title 5-Main therefore
                            // give the two-line text Inbound, newline, 5-Main.
                            busPrediction.headSign = """
                                            ${directionsPredictions.title}
                                            ${routePredictions.routeTitle}
                                            """.trimIndent()

                            buses.add(busPrediction)
                        }
                    }
                }
            }
        }

        // An absent body or predictions field leaves the list empty, and it is still delivered as
        // a successful load.
        listener.onBusPredictionsLoaded(buses)
    }

    override fun onFailure(call: Call<NextBusPredictionsBody>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onBusPredictionsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onBusPredictionsError("Conversion issue")
        }
    }
}
