/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface, which ServiceGenerator turns
 * into an implementation that sends requests through its shared OkHttp client and decodes JSON
 * with Gson. Each method returns an unexecuted Call, and the caller chooses whether to execute or
 * enqueue it. Methods with an absolute URL ignore the generator's base URL, and the @Url methods
 * take the full address from the caller. A Boolean cache argument becomes a request header.
 * ResponseCacheInterceptor reads that header and stamps a Cache-Control lifetime onto the
 * response, so the OkHttp cache can answer a repeat of the same request locally.
 */
package com.elsarel.transitapis

import com.elsarel.retrofitservicegenerator.ResponseCacheInterceptor
import com.elsarel.transitapis.model.AppSettings.AppSettings
import com.elsarel.transitapis.model.elsarel.DMArrivalsResponse
import com.elsarel.transitapis.model.elsarel.DMLineStatusResponse
import com.elsarel.transitapis.model.elsarel.DMMessage
import com.elsarel.transitapis.model.elsarel.DMVehiclesResponse
import com.elsarel.transitapis.model.gtfs.GtfsNearbyStopsResponse
import com.elsarel.transitapis.model.gtfs.GtfsRouteDirectionsResponse
import com.elsarel.transitapis.model.gtfs.GtfsRoutesResponse
import com.elsarel.transitapis.model.gtfs.GtfsStopInfoResponse
import com.elsarel.transitapis.model.nextbus.NextBusPredictionsBody
import com.elsarel.transitapis.model.nextbus.NextBusRouteBody
import com.elsarel.transitapis.model.nextbus.NextBusRoutesListBody
import com.elsarel.transitapis.model.nextbus.messages.MessagesResponse
import com.elsarel.transitapis.model.oba.ArrivalsForStopResponse
import com.elsarel.transitapis.model.oba.RoutesForAgencyResponse
import com.elsarel.transitapis.model.oba.ScheduleForStopResponse
import com.elsarel.transitapis.model.oba.StopForRouteResponse
import com.elsarel.transitapis.model.oba.StopResponse
import com.elsarel.transitapis.model.oba.StopsForLocationResponse
import com.elsarel.transitapis.model.openweathermap.Weather
import com.elsarel.transitapis.model.wmata.WmataBusIncidentsResponse
import com.elsarel.transitapis.model.wmata.WmataBusPredictionsResponse
import com.elsarel.transitapis.model.wmata.WmataMetroLinesResponse
import com.elsarel.transitapis.model.wmata.WmataNearbyStopsResponse
import com.elsarel.transitapis.model.wmata.WmataRailIncidentsResponse
import com.elsarel.transitapis.model.wmata.WmataRouteDetail
import com.elsarel.transitapis.model.wmata.WmataRouteListResponse
import com.elsarel.transitapis.model.wmata.WmataScheduleAtStopResponse
import com.elsarel.transitapis.model.wmata.WmataStandardRoutesResponse
import com.elsarel.transitapis.model.wmata.WmataTrainPosition
import com.elsarel.transitapis.model.wmata.WmataTrainStationPredictionsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit builds the implementation from these annotations through a dynamic proxy. A malformed
 * annotation therefore surfaces as an exception the first time that method is invoked, not at
 * compile time.
 */
interface TransitApiInterface
{
    // The caller supplies the complete endpoint URL, which replaces the base URL. The key is
    // appended as a query parameter, joined with & if the URL already has a query. A null url
    // makes Retrofit throw when the call is created, while a null key simply omits the parameter.
    @GET
    fun getPredictionsFromObaForStop (
            @Url url: String?,
            @Query ("key") apiKey: String?): Call<ArrivalsForStopResponse>

    @GET
    fun getObaStop (@Url url: String, @Query("key") apiKey: String) : Call<StopResponse>

    @GET
    fun getScheduleFromObaForStop (
            @Url url: String?,
            @Query ("key") apiKey: String?): Call<ScheduleForStopResponse>

    // The flag is sent as the header text "true" or "false". With "true", toBoolean in the
    // interceptor succeeds and the response gets max-age 259200 (60*60*24*3 seconds). With
    // "false", the response passes through unchanged. The query names keep the exact
    // capitalisation written here.
    @GET
    fun getStopsFromObaByLocation (
            @Url url: String?,
            @Query ("key") apiKey: String?,
            @Query ("Lat") latitude: String,
            @Query ("Lon") longitude: String,
            @Query ("Radius") radius: String,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<StopsForLocationResponse>

    // Builds the same request as getStopsFromObaByLocation plus Query. Retrofit skips null query
    // values, so passing null for query produces an URL identical to the one from the other
    // method.
    @GET
    fun getStopsFromObaByLocationWithQuery (
            @Url url: String?,
            @Query ("key") apiKey: String?,
            @Query ("Lat") latitude: String,
            @Query ("Lon") longitude: String,
            @Query ("Radius") radius: String,
            @Query ("Query") query: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<StopsForLocationResponse>

    @GET
    fun getRoutesFromObaForAgency (
            @Url url: String?,
            @Query ("key") apiKey: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<RoutesForAgencyResponse>

    // Unlike its sibling OBA methods, url is non-nullable here, so a null address is rejected by
    // the Kotlin type rather than by Retrofit.
    @GET
    fun getRouteDetailsFromObaForRoute (
            @Url url: String,
            @Query ("key") apiKey: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<StopForRouteResponse>

    // This absolute URL overrides the base URL. A null zipCode or apiKey leaves that parameter out
    // entirely rather than sending it empty.
    @GET ("http://api.openweathermap.org/data/2.5/weather")
    fun getCurrentWeather (
            @Query ("zip") zipCode: String?,
            @Query ("units") units: String,
            @Query ("APPID") apiKey: String?): Call<Weather>

    // The three-day cache takes effect only when the client carries both ResponseCacheInterceptor
    // and a Cache. createService sets these up and createServiceWithoutContext does not, and
    // without them the header just travels to the server.
    @GET ("https://api.wmata.com/Bus.svc/json/jRoutes")
    fun getRoutesFromWmata (
            @Query ("api_key") apiKey: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<WmataRouteListResponse>

    @GET ("https://api.wmata.com/Bus.svc/json/jRouteDetails")
    fun getRouteDetailFromWmataForRoute (
            @Query ("RouteID") routeId: String?,
            @Query ("api_key") apiKey: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<WmataRouteDetail>

    // Unlike the other methods for this host, the key travels in an api_key request header. The
    // fixed contentType query stays part of the URL. There is no cache flag, so caching depends
    // only on the server's own response headers.
    @GET ("https://api.wmata.com/TrainPositions/StandardRoutes?contentType=json")
    fun getWmataStandardCircuitRoutes (
            @Header("api_key") apiKey: String?): Call<WmataStandardRoutesResponse>

    @GET ("https://api.wmata.com/Bus.svc/json/jStops")
    fun getWmataBusStops (
            @Query ("api_key") apiKey: String?,
            @Query ("Lat") latitude: String,
            @Query ("Lon") longitude: String,
            @Query ("Radius") radius: String,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<WmataNearbyStopsResponse>

    @GET ("https://api.wmata.com/Bus.svc/json/jStopSchedule")
    fun getScheduleFromWmataForStop (
            @Query ("StopID") stopId: String?,
            @Query ("Date") date: String?,
            @Query ("api_key") apiKey: String?): Call<WmataScheduleAtStopResponse>

    // The whole stationIds string fills a single path segment and is percent-encoded. A null value
    // makes Retrofit throw instead of building the URL.
    @GET ("https://api.wmata.com/StationPrediction.svc/json/GetPrediction/{stationIds}")
    fun getPredictionsFromWmataForRailStations (
            @Path ("stationIds") stationIds: String?,
            @Query ("api_key") apiKey: String?): Call<WmataTrainStationPredictionsResponse>

    @GET ("https://api.wmata.com/NextBusService.svc/json/jPredictions")
    fun getPredictionsFromWmataForStop (
            @Query ("StopID") stopId: String?,
            @Query ("api_key") apiKey: String?): Call<WmataBusPredictionsResponse>

    @GET ("https://api.wmata.com/Rail.svc/json/jLines")
    fun getRailLinesFromWmata (
            @Query ("api_key") apiKey: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<WmataMetroLinesResponse>

    @GET ("https://api.wmata.com/Incidents.svc/json/BusIncidents")
    // The short-cache header earns a 300-second lifetime (60*5). The interceptor checks the
    // long-cache header first, so a request carrying both would get three days, but no method here
    // sends both.
    fun getAlertsForWmataBus (
            @Query ("api_key") apiKey: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_SHORT_CACHE) applyResponseShortCache: Boolean): Call<WmataBusIncidentsResponse>

    @GET ("https://api.wmata.com/Incidents.svc/json/Incidents")
    fun getAlertsForWmataRail (
            @Query ("api_key") apiKey: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_SHORT_CACHE) applyResponseShortCache: Boolean): Call<WmataRailIncidentsResponse>

    @GET ("https://retro.umoiq.com/service/publicJSONFeed?command=routeList")
    // The command parameter is fixed in the URL and Retrofit appends a after it, as
    // command=routeList&a=<agency>. With a null agency, a is left out.
    fun getRoutesFromNextbusForAgency (
            @Query ("a") agency: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<NextBusRoutesListBody>

    @GET ("https://retro.umoiq.com/service/publicJSONFeed?command=routeConfig")
    fun getRouteDetailsFromNextbusForRoute (
            @Query ("a") agency: String?,
            @Query ("r") routeId: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<NextBusRouteBody>

    @GET ("https://retro.umoiq.com/service/publicJSONFeed?command=predictions")
    // Predictions send no cache header, so every call goes to the network unless the server's own
    // headers allow caching.
    fun getPredictionsFromNextbusForStop (
            @Query ("a") agency: String?,
            @Query ("stopId") stopId: String?): Call<NextBusPredictionsBody>

    @GET ("https://retro.umoiq.com/service/publicJSONFeed?command=messages")
    fun getAlertsFromNextbusForAgency (
            @Query ("a") agency: String?): Call<MessagesResponse>

    /**
     *  GTFS endpoints
     */

    @GET ("https://feeds.northwind.example/api/transits/{agencyId}/routes")
    // The path values are typed nullable, but Retrofit throws IllegalArgumentException when a path
    // argument is null, so callers must pass real values.
    fun getGtfsRoutes (
            @Path ("agencyId") agency: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<GtfsRoutesResponse>

    @GET ("https://feeds.northwind.example/api/transits/{agencyId}/routes/{routeId}/routedetails")
    fun getGtfsRoutesDetails (
            @Path ("agencyId") agency: String?,
            @Path ("routeId") routeId: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<GtfsRouteDirectionsResponse>

    @GET ("https://feeds.northwind.example/api/transits/{agencyId}/stops/nearby/{location}")
    fun getGtfsNearbyStops (
            @Path ("agencyId") agency: String?,
            @Path ("location") location: String,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<GtfsNearbyStopsResponse>

    @GET ("https://feeds.northwind.example/api/transits/{agencyId}/stopinfobycode/{stopId}")
    fun getGtfsStopByStopCode (
            @Path ("agencyId") agency: String?,
            @Path ("stopId") stopId: String?,
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<GtfsStopInfoResponse>

    @GET ("https://feeds.northwind.example/api/transits/{agencyId}/stops/{stopId}/arrivals")
    // Neither path value may be null, and the absence of a cache flag means the response is never
    // given a lifetime by ResponseCacheInterceptor.
    fun getDMArrivals (
        @Path ("agencyId") agencyId: String?,
        @Path ("stopId") stopId: String?): Call<DMArrivalsResponse>

    @GET ("https://feeds.northwind.example/api/messages")
    // Gson decodes the top-level JSON array of the response directly into the list, with no
    // wrapper object.
    fun getDMMessages (): Call<List<DMMessage>>

    @GET ("https://feeds.northwind.example/api/liveTrainPositionsDirects/gettrainpositions")
    // Live positions use the long three-day lifetime rather than the short one, because they send
    // APPLY_RESPONSE_CACHE.
    fun getWmataLiveTrainPositions (
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_CACHE) applyResponseCache: Boolean): Call<List<WmataTrainPosition>>

    @GET ("https://feeds.northwind.example/api/lineStatuses/linestatus")
    // Sends the short-cache header, so repeated calls within 300 seconds can be served from the
    // OkHttp cache when one is configured.
    fun getLineStatuses (
            @Header (ResponseCacheInterceptor.APPLY_RESPONSE_SHORT_CACHE) applyResponseShortCache: Boolean): Call<DMLineStatusResponse>

    @GET ("https://feeds.northwind.example/api/realtimeBusVehicleInfos/test")
    // Takes no arguments and sends no cache flag, so every call hits the fixed URL and relies on
    // the server's response headers.
    fun getDMVehicles (): Call<DMVehiclesResponse>

    /**
     *  Settings endpoints
     */

    @GET ("https://prefs.northwind.example/api/user-settings/{apiId}")
    // The response body is decoded by Gson into AppSettings. The apiId value is percent-encoded
    // into the last path segment.
    fun getAppSettings (@Path ("apiId") apiId: String) : Call<AppSettings>

    @PUT ("https://prefs.northwind.example/api/user-settings/{apiId}")
    // The Gson converter serialises appSettings into the JSON request body, and the server's reply
    // is decoded back into AppSettings.
    fun putAppSettings (@Path ("apiId") apiId: String, @Body appSettings: AppSettings) : Call<AppSettings>

    @POST ("https://prefs.northwind.example/api/user-settings")
    // Posts to the collection path with no id segment, so the body alone describes the new record.
    fun postAppSettings (@Body appSettings: AppSettings) : Call<AppSettings>

    @HEAD ("https://prefs.northwind.example/api/user-settings/{apiId}")
    // A HEAD response has no body, and Retrofit requires Void as its type. Callers can read only
    // the status code and headers of the returned response.
    fun checkAppSettings (@Path ("apiId") apiId: String) : Call<Void>
}
