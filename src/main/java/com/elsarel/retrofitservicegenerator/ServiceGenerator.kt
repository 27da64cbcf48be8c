package com.elsarel.retrofitservicegenerator

import android.content.Context
import android.util.Log
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Helper class to generate Retrofit service endpoints interface implementations with standardized configs
 */
object ServiceGenerator {

    private const val TAG = "ServiceGenerator"
    private const val BASE_URL = "https://api.github.com/"

    /**
     * Gets a service instance using an http client with a response cache stored in the app's private directory
     */
    @JvmStatic
    fun <S> createService (serviceClass: Class<S>, context: Context): S
    {
        // The client, builder and Retrofit instance are built once and shared with
        // createServiceWithoutContext. Whichever method runs first decides whether the client has
        // the cache and interceptors.
        if (httpClient == null)
        {
            //  Add a network interceptor to handle response cache headers and a regular interceptor to log caching details
            httpClient = OkHttpClient.Builder ()
                    .addInterceptor (StandInInterceptor)
                    .addNetworkInterceptor (ResponseCacheInterceptor ())
                    .addInterceptor {
                        icChain ->

                        val request = icChain.request ()
                        val response = icChain.proceed (request)

                        Log.d (TAG, "Is from cache = ${Utilities.isFromCache (response)} for ${response.request ().url ()}")
                        return@addInterceptor response
                    }
                    .cache (Cache (File (context.getDir ("service_api_cache", Context.MODE_PRIVATE), "apiResponses"), 5L * (1024 * 1024)))    // 5MB
                    .build ()
        }

        if (builder == null)
        {
            //  Add a converter factory to allow accessing endpoints as Gson objects and use provided versions of the http client, and base url
            builder = Retrofit.Builder()
                    .client(httpClient!!)
                    .baseUrl(BASE_URL)  //  Stand-in value
                    .addConverterFactory (GsonConverterFactory.create ())
        }

        if (retrofit == null)
        {
            retrofit = builder!!.build ()
        }

        // Each call returns a new proxy over the shared Retrofit instance.
        return retrofit!!.create (serviceClass)
    }

    /**
     * Stand-in method to get a service instance using a very basic (no interceptors, cache, etc.) http client for cases where the app context may not be
     * available
     */
    @JvmStatic
    fun <S> createServiceWithoutContext (serviceClass: Class<S>): S
    {

        // Once this plain client exists, later createService calls reuse it, with no cache and no
        // interceptors.
        if (httpClient == null)
        {
            httpClient = OkHttpClient.Builder ().addInterceptor (StandInInterceptor).build ()
        }

        if (builder == null)
        {
            //  Add a converter factory to allow accessing endpoints as Gson objects and use provided versions of the http client, and base url
            builder = Retrofit.Builder()
                    .client(httpClient!!)
                    .baseUrl(BASE_URL)  //  Stand-in value
                    .addConverterFactory (GsonConverterFactory.create ())
        }

        if (retrofit == null)
        {
            retrofit = builder!!.build ()
        }

        return retrofit!!.create (serviceClass)

    }

    private var httpClient: OkHttpClient? = null
    private var builder: Retrofit.Builder? = null
    private var retrofit: Retrofit? = null
}
