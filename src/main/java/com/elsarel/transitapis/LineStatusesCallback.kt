/*
 * Hands the lines of one status response to the listener as a new list, unchanged and in server
 * order.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.elsarel.DMLineStatusLine
import com.elsarel.transitapis.model.elsarel.DMLineStatusResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for rail line statuses, Used by TransitApiService.
 */
internal class LineStatusesCallback(private val listener: TransitApiService.LineStatusesListener) : Callback<DMLineStatusResponse> {

    override fun onResponse(call: Call<DMLineStatusResponse>, response: Response<DMLineStatusResponse>) {
        val lineStatuses = ArrayList<DMLineStatusLine>()
        // A missing body or line list is logged and delivered as an empty list, so the listener is
        // called once either way.
        if (response.body() != null && response.body()!!.lines != null) {
            lineStatuses.addAll(response.body()!!.lines!!)
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onLineStatusesLoaded(lineStatuses)
    }

    /**
     * An IOException means a network failure; every other throwable is reported as a conversion
     * issue.
     */
    override fun onFailure(call: Call<DMLineStatusResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onLineStatusesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onLineStatusesError("Conversion issue")
        }
    }
}
