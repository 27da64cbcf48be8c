package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.TransitAlert
import com.elsarel.transitapis.model.elsarel.DMMessage

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the app's own alert messages, Used by TransitApiService. The server sends every
 * message; only those whose type matches the requested type (ignoring case) become alerts.
 */
internal class DMMessagesCallback(private val type: String?, private val listener: TransitApiService.AlertsListener) : Callback<List<DMMessage>> {

    override fun onResponse(call: Call<List<DMMessage>>, response: Response<List<DMMessage>>) {
        val alertList = ArrayList<TransitAlert>()
        if (response.body() != null) {
            for (message in response.body()!!) {
                // getTransitAlert needs message and linesAffected.
                if (message.type.equals(type, ignoreCase = true) && message.message != null && message.linesAffected != null) {
                    alertList.add(message.getTransitAlert())
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onAlertsLoaded(alertList)
    }

    override fun onFailure(call: Call<List<DMMessage>>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onAlertsError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onAlertsError("Conversion issue")
        }
    }
}
