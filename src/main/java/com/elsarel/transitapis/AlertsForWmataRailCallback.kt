/*
 * Turns a Retrofit response of rail incidents into TransitAlert objects and hands the whole list
 * to the AlertsListener in one call, while a failed request goes to onAlertsError instead. Each
 * incident's id, type, description and update date are copied across, and its linesAffected text
 * is scanned for six two-letter line codes to build the affected routes.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.model.TransitAlert
import com.elsarel.transitapis.model.wmata.WmataRailIncidentsResponse
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlertsForWmataRailCallback internal constructor(
    private val listener: TransitApiService.AlertsListener
) : Callback<WmataRailIncidentsResponse> {

    override fun onResponse(call: Call<WmataRailIncidentsResponse>, response: Response<WmataRailIncidentsResponse>) {

        // A missing body or a missing incidents list still reaches onAlertsLoaded, as an empty
        // list rather than an error; since Retrofit gives no body for non-2xx statuses, an HTTP
        // error reads as no alerts.
        val alertList = ArrayList<TransitAlert>()
        if (response.body() != null) {
            if (response.body()!!.incidents != null) {
                for (incident in response.body()!!.incidents!!) {

                    val alert = TransitAlert()
                    alert.id = incident.incidentID
                    alert.type = incident.incidentType

                    // Codes are matched as substrings and added in this fixed order, not their
                    // order in the text: "OR; BL;" and "BL; OR;" both give [BL, OR].
                    val routesAffected = ArrayList<String>()
                    if (incident.linesAffected!!.contains("RD")) {
                        routesAffected.add("RD")
                    }
                    if (incident.linesAffected!!.contains("BL")) {
                        routesAffected.add("BL")
                    }
                    if (incident.linesAffected!!.contains("YL")) {
                        routesAffected.add("YL")
                    }
                    if (incident.linesAffected!!.contains("OR")) {
                        routesAffected.add("OR")
                    }
                    if (incident.linesAffected!!.contains("GR")) {
                        routesAffected.add("GR")
                    }
                    if (incident.linesAffected!!.contains("SV")) {
                        routesAffected.add("SV")
                    }
                    alert.routesAffected = routesAffected

                    alert.description = incident.description
                    alert.date = incident.dateUpdated

                    // The raw line text is logged next to the built alert so the parsed routes can
                    // be compared with the source.
                    Log.d("TransitApiService", incident.linesAffected!!)
                    Log.d("TransitApiService", "rail alert: $alert")

                    alertList.add(alert)
                }
            }

        }
        listener.onAlertsLoaded(alertList)
    }

    /**
     * An IOException means the request failed at the network level; any other throwable, such as a
     * parse error, is reported as a conversion issue.
     */
    override fun onFailure(call: Call<WmataRailIncidentsResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onAlertsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onAlertsError("Conversion issue")
        }
    }
}
