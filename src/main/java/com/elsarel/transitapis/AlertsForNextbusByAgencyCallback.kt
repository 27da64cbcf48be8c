/*
 * Turns a NextBus messages response into TransitAlert objects, one per route entry, and hands the
 * whole list to the listener once per response. Each alert is typed "RAIL" and uses the route tag
 * as its id and as its only affected route.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.model.TransitAlert
import com.elsarel.transitapis.model.nextbus.messages.MessagesResponse
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlertsForNextbusByAgencyCallback internal constructor(
    private val listener: TransitApiService.AlertsListener
) : Callback<MessagesResponse> {

    override fun onResponse(call: Call<MessagesResponse>, response: Response<MessagesResponse>) {

        val alertList = ArrayList<TransitAlert>()
        // A missing body or route list still ends in onAlertsLoaded, with an empty list rather
        // than an error.
        if (response.body() != null) {
            if (response.body()!!.route != null) {
                for (route in response.body()!!.route!!) {
                    val alert = TransitAlert()
                    alert.id = route.tag
                    alert.type = "RAIL"
                    val routesAffected = ArrayList<String>()
                    // A route without a tag gives an empty routesAffected, not a list holding
                    // null.
                    if (route.tag != null) {
                        routesAffected.add(route.tag!!)
                    }
                    alert.routesAffected = routesAffected

                    alert.description = route.message!!.text

                    alertList.add(alert)
                }
            }

        }

        listener.onAlertsLoaded(alertList)
    }

    /**
     * Only an IOException counts as a network failure; any other throwable is reported as a
     * conversion issue.
     */
    override fun onFailure(call: Call<MessagesResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onAlertsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onAlertsError("Conversion issue")
        }
    }
}
