package com.elsarel.retrofitservicegenerator

import okhttp3.Response

object Utilities
{
    /**
     * Indicates whether or not a retrofit response was cached or not
     */
    fun isFromCache (response: Response): Boolean
    {
        // This is also true when a cached response was revalidated over the network, since OkHttp
        // then sets both cacheResponse and networkResponse.
        return response.cacheResponse () != null
    }
}
