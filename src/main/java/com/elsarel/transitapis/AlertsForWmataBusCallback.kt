/*
 * Converts a WMATA bus incidents response into TransitAlert objects, one per incident, copying the
 * id, type, description and update date. The alerts reach the listener in server order. Each
 * onResponse ends in one onAlertsLoaded call, and onFailure reports one of two fixed messages
 * instead.
 */
package com.elsarel.transitapis

import android.util.Log
import com.elsarel.transitapis.model.TransitAlert
import com.elsarel.transitapis.model.wmata.WmataBusIncidentsResponse
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlertsForWmataBusCallback internal constructor(
    private val listener: TransitApiService.AlertsListener
) : Callback<WmataBusIncidentsResponse> {

    override fun onResponse(call: Call<WmataBusIncidentsResponse>, response: Response<WmataBusIncidentsResponse>) {

        val alertList = ArrayList<TransitAlert>()
        if (response.body() != null) {
            if (response.body()!!.busIncidents != null) {
                for (incident in response.body()!!.busIncidents!!) {

                    val alert = TransitAlert()
                    alert.id = incident.incidentID
                    alert.type = incident.incidentType

                    val routesAffected = ArrayList<String>()
                    // Copies the incident's routes into a new list, and a null list becomes empty,
                    // so consumers can iterate without a null check.
                    if (incident.routesAffected != null) {
                        routesAffected.addAll(incident.routesAffected!!)
                    }
                    alert.routesAffected = routesAffected

                    alert.description = incident.description
                    alert.date = incident.dateUpdated

                    Log.d("TransitApiService", "bus alert: $alert")

                    alertList.add(alert)
                }
            }

        }
        // Also reached when the body or the incident list is missing, which then gives an empty
        // list.
        listener.onAlertsLoaded(alertList)
    }

    /**
     * An IOException means the call got no reply; any other throwable is reported as a conversion
     * issue.
     */
    override fun onFailure(call: Call<WmataBusIncidentsResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onAlertsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onAlertsError("Conversion issue")
        }
    }
}
