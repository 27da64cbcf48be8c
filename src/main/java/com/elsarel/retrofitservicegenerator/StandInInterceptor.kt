package com.elsarel.retrofitservicegenerator

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request to a local stand-in server when the setting (system property "transit.standin") gives its
 * address, e.g. http://127.0.0.1:8089: https://api.wmata.com/X then goes to http://127.0.0.1:8089/api.wmata.com/X.
 * Without the setting requests go to the real hosts.
 */
object StandInInterceptor : Interceptor
{
    const val SETTING = "transit.standin"

    override fun intercept (chain: Interceptor.Chain) : Response
    {
        val standIn = System.getProperty (SETTING) ?: return chain.proceed (chain.request ())
        val url = chain.request ().url ()
        val target = HttpUrl.get (standIn).newBuilder ()
                .addPathSegment (url.host ())
                .addEncodedPathSegments (url.encodedPath ().substring (1))
                .encodedQuery (url.encodedQuery ())
                .build ()
        return chain.proceed (chain.request ().newBuilder ().url (target).build ())
    }
}
