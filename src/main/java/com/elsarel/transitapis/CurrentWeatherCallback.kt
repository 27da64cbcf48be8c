package com.elsarel.transitapis

import android.util.Log

import com.elsarel.transitapis.model.openweathermap.Weather

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for the current weather from OpenWeatherMap, Used by TransitApiService. A reply
 * without a body (such as a refused key) is reported as a conversion issue, since the listener
 * takes no empty weather.
 */
internal class CurrentWeatherCallback(private val listener: TransitApiService.WeatherListener) : Callback<Weather> {

    override fun onResponse(call: Call<Weather>, response: Response<Weather>) {
        if (response.body() != null) {
            Log.d("TransitApiService", "weather: " + response.body()!!)
            listener.onWeatherLoaded(response.body()!!)
        } else {
            Log.d("TransitApiService", "response.body() == null")
            Log.d("TransitApiService", response.toString())
            listener.onWeatherError("Conversion issue")
        }
    }

    override fun onFailure(call: Call<Weather>, t: Throwable) {
        if (t is IOException) {
            Log.d("TransitApiService", "Network failure.")
            listener.onWeatherError("Network failure.")
        } else {
            Log.d("TransitApiService", "Conversion issue")
            listener.onWeatherError("Conversion issue")
        }
    }
}
