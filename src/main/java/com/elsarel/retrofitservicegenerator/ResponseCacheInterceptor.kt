package com.elsarel.retrofitservicegenerator

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Allows setting a response cache for a given endpoint by adding a custom header. The value of the header is how it is determined whether
 * or not to save the response from an endpoint. Responses without a header set to true are passed through unchanged.
 */
class ResponseCacheInterceptor : Interceptor
{
    override fun intercept (chain: Interceptor.Chain) : Response
    {
        val originalRequest = chain.request ()

        // A missing header reads as null, and Kotlin's toBoolean gives true only for "true" in any
        // case, so absent or other values pass through. The long cache is tested first, so it wins
        // if a request sets both headers.
        return if (originalRequest.header (APPLY_RESPONSE_CACHE).toBoolean ())
        {
            Log.d (TAG, "Response cache applied to ${originalRequest.url ()}")

            // Replaces any server Cache-Control so the OkHttp cache keeps the response for 60 * 60
            // * 24 * 3 = 259200 seconds.
            chain.proceed (chain.request ())
                    .newBuilder ()
                    .removeHeader (APPLY_RESPONSE_CACHE)
                    .header (CACHE_CONTROL, "public, max-age=" + (60 * 60 * 24 * 3))   // cache for 3 days
                    .build ()
        }
        else if (originalRequest.header (APPLY_RESPONSE_SHORT_CACHE).toBoolean ())
        {
            Log.d (TAG, "Response short cache applied to ${originalRequest.url ()}")

            // Same rewrite with a shorter lifetime: 60 * 5 = 300 seconds.
            chain.proceed (chain.request ())
                    .newBuilder ()
                    .removeHeader (APPLY_RESPONSE_SHORT_CACHE)
                    .header (CACHE_CONTROL, "public, max-age=" + (60 * 5))   // cache for 5 minutes
                    .build ()
        }
        else
        {
            Log.d (TAG, "Response cache not applied to ${originalRequest.url ()}")

            chain.proceed (chain.request ())
        }
    }

    companion object
    {
        private const val TAG = "ResponseCacheIntercept"
        const val APPLY_RESPONSE_CACHE = "ApplyResponseCache"
        const val APPLY_RESPONSE_SHORT_CACHE = "ApplyResponseShortCache"
        private const val CACHE_CONTROL = "Cache-Control"
    }
}
