/*
 * Maps a WMATA metro lines response to TrainLine objects for a RailLinesListener, filling in each
 * line's colour from a fixed table keyed by line code. onResponse skips entries without a line
 * code. It always calls onRailLinesLoaded, with an empty list when the body or its lines are null.
 * onFailure calls onRailLinesError, naming a network failure for an IOException and a conversion
 * issue otherwise.
 */
package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.TrainLine
import com.elsarel.transitapis.model.wmata.WmataMetroLinesResponse

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for rail lines for WMATA, Used by TransitApiService. WMATA sends no colours, so each
 * line gets its colour (hex without '#') from its LineCode.
 */
internal class WmataRailLinesCallback(private val listener: TransitApiService.RailLinesListener) : Callback<WmataMetroLinesResponse> {

    override fun onResponse(call: Call<WmataMetroLinesResponse>, response: Response<WmataMetroLinesResponse>) {
        val lines = ArrayList<TrainLine>()
        if (response.body() != null && response.body()!!.lines != null) {
            for (wmataLine in response.body()!!.lines!!) {
                // Without a code there is no key for the colour table, so the entry is skipped
                // entirely.
                if (wmataLine.lineCode != null) {
                    Log.d("TransitApiService", "Found line" + wmataLine.lineCode!!)
                    val line = TrainLine()
                    line.code = wmataLine.lineCode
                    line.name = wmataLine.displayName
                    // An unknown line code is shown in white.
                    line.color = LINE_COLORS[wmataLine.lineCode!!] ?: "FFFFFF"
                    lines.add(line)
                }
            }
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
        }
        listener.onRailLinesLoaded(lines)
    }

    override fun onFailure(call: Call<WmataMetroLinesResponse>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onRailLinesError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onRailLinesError("Conversion issue")
        }
    }

    companion object {
        /**
         * Line code to colour hex without '#', for example "RD" gives "BF0D3E". Only these six
         * codes are listed; any other code falls through to the default in onResponse.
         */
        private val LINE_COLORS = mapOf(
            "RD" to "BF0D3E",
            "OR" to "ED8B00",
            "BL" to "009CDE",
            "YL" to "FFD100",
            "GR" to "00B140",
            "SV" to "919D9D"
        )
    }
}
