/*
 * Gives the app one static entry point for transit data requests. Each companion method builds a
 * TransitApiInterface service from the given Context through ServiceGenerator, takes one call from
 * it, and enqueues that call with a callback object that wraps the caller's listener. Results
 * arrive later through the listener interfaces declared here, each pairing a loaded method with an
 * error method that carries a String. No service or call is kept between requests, so the methods
 * can be called in any order. Most methods do nothing when the context is null, but a few use
 * non-null assertions and throw instead.
 */
package com.elsarel.transitapis

import android.content.Context
import android.util.Log

import com.elsarel.retrofitservicegenerator.ServiceGenerator
import com.elsarel.transitapis.model.BusStopPrediction
import com.elsarel.transitapis.model.RailPrediction
import com.elsarel.transitapis.model.Route
import com.elsarel.transitapis.model.RouteDirection
import com.elsarel.transitapis.model.Stop
import com.elsarel.transitapis.model.TrainLine
import com.elsarel.transitapis.model.TransitAlert
import com.elsarel.transitapis.model.elsarel.DMLineStatusLine
import com.elsarel.transitapis.model.elsarel.DMVehicleEntity
import com.elsarel.transitapis.model.openweathermap.Weather
import com.elsarel.transitapis.model.wmata.WmataStandardRoute
import com.elsarel.transitapis.model.wmata.WmataTrainPosition

class TransitApiService {

    /**
     * Always returns true and reads no state.
     */
    fun test(): Boolean {
        return true
    }

    /**
     * Receives route lists from the WMATA, OBA, Nextbus and GTFS route requests below. The String
     * given to onRoutesError comes from the callback object, not from this class.
     */
    interface BusRoutesListener {
        fun onRoutesLoaded(routes: List<Route>)
        fun onRoutesError(error: String)
    }

    /**
     * Serves two sources: the WMATA rail line request, and the OBA agency route request enqueued
     * with a rail callback on the same interface method used for bus routes.
     */
    interface RailLinesListener {
        fun onRailLinesLoaded(lines: List<TrainLine>)
        fun onRailLinesError(error: String)
    }

    /**
     * Shared by the OBA, WMATA and GTFS stop requests, whether they search by location, by
     * location plus a query, or by stop code.
     */
    interface BusStopsListener {
        fun onBusStopsLoaded(stops: List<Stop>)
        fun onBusStopsError(error: String)
    }

    /**
     * Only getWmataTrainPositions reports through this contract.
     */
    interface TrainPositionsListener {
        fun onTrainPositionsLoaded(trainPositions: List<WmataTrainPosition>)
        fun onTrainPositionsError(error: String)
    }

    /**
     * Route details from WMATA, OBA, Nextbus and GTFS all arrive here as RouteDirection lists.
     */
    interface BusRouteDetailsListener {
        fun onRouteDetailsLoaded(routeDirections: List<RouteDirection>)
        fun onRouteDetailsError(error: String)
    }

    interface StandardCircuitRoutesListener {
        fun onStandardCircuitRoutesLoaded(standardRoutes: List<WmataStandardRoute>)
        fun onStandardCircuitRoutesError(error: String)
    }

    /**
     * Fed by the WMATA, OBA and Nextbus prediction requests and by the GTFS arrivals request.
     */
    interface BusStopPredictionsListener {
        fun onBusPredictionsLoaded(predictions: List<BusStopPrediction>)
        fun onBusPredictionsError(error: String)
    }

    /**
     * Fed by Nextbus train predictions, WMATA station predictions and the DM arrivals request. The
     * DM arrivals request shares its interface method with the GTFS bus arrivals request.
     */
    interface RailStationPredictionsListener {
        fun onRailPredictionsLoaded(predictions: List<RailPrediction>)
        fun onRailPredictionsError(error: String)
    }

    /**
     * Schedule results use the same element type, BusStopPrediction, as live predictions, but they
     * arrive through their own pair of methods.
     */
    interface BusStopScheduleListener {
        fun onBusScheduleLoaded(predictions: List<BusStopPrediction>)
        fun onBusScheduleError(error: String)
    }

    /**
     * Used by the WMATA bus alerts, WMATA rail alerts, Nextbus agency alerts and DM messages
     * requests.
     */
    interface AlertsListener {
        fun onAlertsLoaded(alerts: List<TransitAlert>)
        fun onAlertsError(error: String)
    }

    /**
     * Unlike every other listener here, the success method carries a single Weather object rather
     * than a list.
     */
    interface WeatherListener {
        fun onWeatherLoaded(weather: Weather)
        fun onWeatherError(error: String)
    }

    interface VehiclesListener {
        fun onVehiclesLoaded(vehicles: List<DMVehicleEntity>)
        fun onVehiclesError(error: String)
    }

    interface LineStatusesListener {
        fun onLineStatusesLoaded(lineStatuses: List<DMLineStatusLine>)
        fun onLineStatusesError(error: String)
    }

    companion object {

        /**
         * Tag for every debug log written by the companion methods.
         */
        private const val TAG = "TransitApiService"

        private const val WMATA = "wmata"

        @JvmStatic
        fun getWmataRoutes(
            listener: BusRoutesListener,
            context: Context?,
            apiKey: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                // The safe call also skips enqueueing when the interface returns no call, which
                // again leaves the listener without any callback.
                tai.getRoutesFromWmata(apiKey, useCache)?.enqueue(WmataRoutesCallback(listener))
            }
        }
        /**
         * Fetches an agency's routes from the OBA server at url and reports them as Route values
         * to a bus routes listener.
         */
        @JvmStatic
        fun getObaRoutesForAgency(
            listener: BusRoutesListener,
            context: Context?,
            url: String?,
            key: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getRoutesFromObaForAgency(url, key, useCache)
                    ?.enqueue(ObaRoutesForAgencyCallback(listener))
            }
        }
        /**
         * Sends the same interface request as getObaRoutesForAgency. Only the callback differs, so
         * the response reaches a RailLinesListener instead of a BusRoutesListener.
         */
        @JvmStatic
        fun getObaRailRoutesForAgency(
            listener: RailLinesListener,
            context: Context?,
            url: String?,
            key: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getRoutesFromObaForAgency(url, key, useCache)
                    ?.enqueue(ObaRailRoutesForAgencyCallback(listener))
            }
        }
        /**
         * Requires a non-null context and a non-null call from the interface. If either is null,
         * the !! operators throw NullPointerException before anything is enqueued, so no listener
         * method runs.
         */
        @JvmStatic
        fun getNextbusRoutesForAgency(
            listener: BusRoutesListener,
            context: Context?,
            agency: String?,
            useCache: Boolean
        ) {
            ServiceGenerator.createService(TransitApiInterface::class.java, context!!)
                .getRoutesFromNextbusForAgency(agency, useCache)!!
                .enqueue(NextbusRoutesForAgencyCallback(listener))
        }
        /**
         * routeId is used in two places: it goes into the request, and it is handed to
         * WmataRouteDetailsCallback together with the listener.
         */
        @JvmStatic
        fun getWmataRouteDetails(
            listener: BusRouteDetailsListener,
            context: Context?,
            routeId: String?,
            apiKey: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getRouteDetailFromWmataForRoute(routeId, apiKey, true)
                    ?.enqueue(WmataRouteDetailsCallback(routeId, listener))
            }
        }
        /**
         * Live predictions for one WMATA bus stop. This request takes no cache flag.
         */
        @JvmStatic
        fun getWmataBusPredictionsForStop(
            listener: BusStopPredictionsListener,
            context: Context?,
            stopId: String?,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getPredictionsFromWmataForStop(stopId, apiKey)?.enqueue(
                    WmataBusPredictionsCallback(listener)
                )
            }
        }
        /**
         * Requests the schedule for one stop on the given date. The full request URL is logged at
         * debug level before the call is enqueued, and both steps are skipped when the interface
         * returns no call.
         */
        @JvmStatic
        fun getWmataBusScheduleForStop(
            listener: BusStopScheduleListener,
            context: Context?,
            stopId: String?,
            date: String?,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getScheduleFromWmataForStop(stopId, date, apiKey)

                // The URL is read from the request before it is sent, so the log line shows
                // exactly what will be fetched.
                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(WmataBusScheduleCallback(listener))
            }
        }
        /**
         * Builds the service only for a non-null context, then asks for OBA route details at url
         * and hands routeId to the callback along with the listener.
         */
        @JvmStatic
        fun getObaRouteDetails(
            listener: BusRouteDetailsListener,
            context: Context?,
            routeId: String?,
            url: String?,
            apiKey: String?,
            useCache: Boolean
        ) {
            val tai = context?.let {
                ServiceGenerator.createService(TransitApiInterface::class.java, context)
            }

            // url must be non-null. The !! throws NullPointerException when it is null, even when
            // context is null and no service was built. For a null context with a non-null url,
            // tai is null and the safe call below skips the request.
            Log.d(TAG, url!!)
            tai?.getRouteDetailsFromObaForRoute(
                url,
                apiKey,
                true
            )?.enqueue(ObaRouteDetailsCallback(routeId, listener))
        }
        /**
         * Requests OBA predictions for the stop addressed by url. No cache flag is involved.
         */
        @JvmStatic
        fun getObaBusPredictionsForStop(
            listener: BusStopPredictionsListener,
            context: Context?,
            url: String?,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getPredictionsFromObaForStop(url, apiKey)?.enqueue(
                    ObaBusPredictionsCallback(listener)
                )
            }
        }
        /**
         * Has the same shape as the OBA predictions request, but reports schedule entries to a
         * BusStopScheduleListener.
         */
        @JvmStatic
        fun getObaBusScheduleForStop(
            listener: BusStopScheduleListener,
            context: Context?,
            url: String?,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getScheduleFromObaForStop(url, apiKey)?.enqueue(
                    ObaBusScheduleCallback(listener)
                )
            }
        }
        /**
         * Searches OBA for stops within radius of a point. Coordinates and radius are sent as
         * toString text: latitude 38.8977, longitude -77.0365 and radius 500 become "38.8977",
         * "-77.0365" and "500". A latitude of 0.0001 becomes "1.0E-4", because Double.toString
         * uses exponent form below 0.001.
         */
        @JvmStatic
        fun getObaNearbyStops(
            listener: BusStopsListener,
            context: Context?,
            latitude: Double,
            longitude: Double,
            radius: Int,
            url: String?,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getStopsFromObaByLocation(
                    url,
                    apiKey,
                    latitude.toString(),
                    longitude.toString(),
                    radius.toString(),
                    true
                )
                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                // The callback gets the original double coordinates as well as the listener.
                call?.enqueue(ObaNearbyStopsCallback(latitude, longitude, listener))
            }
        }
        /**
         * Runs the same location search as getObaNearbyStops, narrowed by query. Its callback
         * receives only the listener, not the coordinates.
         */
        @JvmStatic
        fun getObaNearbyStopsWithQuery(
            listener: BusStopsListener,
            context: Context?,
            latitude: Double,
            longitude: Double,
            radius: Int,
            query: String?,
            url: String?,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getStopsFromObaByLocationWithQuery(
                    url,
                    apiKey,
                    latitude.toString(),
                    longitude.toString(),
                    radius.toString(),
                    query,
                    true
                )
                call?.request()?.url()?.toString()?.let { Log.d(TAG, it) }
                call?.enqueue(ObaNearbyStopsWithQueryCallback(listener))
            }
        }
        /**
         * agency goes to NextbusRouteDetailsCallback as well as into the request, while routeId is
         * used only in the request.
         */
        @JvmStatic
        fun getNextbusRouteDetails(
            listener: BusRouteDetailsListener,
            context: Context?,
            agency: String?,
            routeId: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getRouteDetailsFromNextbusForRoute(agency, routeId, true)
                    ?.enqueue(NextbusRouteDetailsCallback(agency, listener))
            }
        }
        /**
         * Requests Nextbus predictions for a stop. getNextbusTrainPredictionsForStop uses the same
         * interface method, and only the callback and listener type differ.
         */
        @JvmStatic
        fun getNextbusBusPredictionsForStop(
            listener: BusStopPredictionsListener,
            context: Context?,
            agencyId: String?,
            stopId: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getPredictionsFromNextbusForStop(agencyId, stopId)?.enqueue(
                    NextbusBusPredictionsCallback(listener)
                )
            }
        }
        /**
         * Delivers the Nextbus prediction response to a rail listener through
         * NextbusTrainPredictionsCallback.
         */
        @JvmStatic
        fun getNextbusTrainPredictionsForStop(
            listener: RailStationPredictionsListener,
            context: Context?,
            agencyId: String?,
            stopId: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getPredictionsFromNextbusForStop(agencyId, stopId)?.enqueue(
                    NextbusTrainPredictionsCallback(listener)
                )
            }
        }
        /**
         * Requests WMATA bus alerts. getAlertsForWmataRail mirrors it with the rail interface
         * method and its own callback.
         */
        @JvmStatic
        fun getAlertsForWmataBus(
            listener: AlertsListener,
            context: Context?,
            key: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getAlertsForWmataBus(key, useCache)?.enqueue(
                    AlertsForWmataBusCallback(listener)
                )
            }
        }
        @JvmStatic
        fun getAlertsForWmataRail(
            listener: AlertsListener,
            context: Context?,
            key: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getAlertsForWmataRail(key, useCache)?.enqueue(
                    AlertsForWmataRailCallback(listener)
                )
            }
        }
        /**
         * Requests Nextbus alerts for an agency. The interface method takes only the agency
         * argument.
         */
        @JvmStatic
        fun getAlertsForNextbusByAgency(
            listener: AlertsListener,
            context: Context?,
            agency: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getAlertsFromNextbusForAgency(agency)?.enqueue(
                    AlertsForNextbusByAgencyCallback(listener)
                )
            }
        }
        /**
         * Requests current weather for a zip code and reports one Weather object.
         */
        @JvmStatic
        fun getCurrentWeather(
            listener: WeatherListener,
            context: Context?,
            zip: String?,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                // The second argument is always the string "imperial", so callers cannot choose
                // another value.
                tai.getCurrentWeather(
                    zip, "imperial", apiKey
                )?.enqueue(CurrentWeatherCallback(listener))
            }
        }
        /**
         * Like getNextbusRoutesForAgency, it asserts a non-null context and a non-null call, and
         * throws NullPointerException when either is missing.
         */
        @JvmStatic
        fun getWmataRailLines(
            listener: RailLinesListener,
            context: Context?,
            apiKey: String?,
            useCache: Boolean
        ) {
            ServiceGenerator.createService(TransitApiInterface::class.java, context!!)
                .getRailLinesFromWmata(apiKey, useCache)!!
                .enqueue(WmataRailLinesCallback(listener))
        }
        /**
         * stationIds is sent as a single String. The request URL is logged before the call is
         * enqueued.
         */
        @JvmStatic
        fun getWmataPredictionsForStations(
            listener: RailStationPredictionsListener,
            context: Context?,
            stationIds: String?,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)

                val call = tai.getPredictionsFromWmataForRailStations(stationIds, apiKey)

                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(
                    WmataPredictionsForStationsCallback(listener)
                )
            }
        }

        /**
         * Searches WMATA bus stops around a point, sending coordinates and radius as toString text
         * just as the OBA search does. Unlike that search, only the listener reaches the callback.
         */
        @JvmStatic
        fun getWmataNearbyStops(
            listener: BusStopsListener,
            context: Context?,
            latitude: Double,
            longitude: Double,
            radius: Int,
            apiKey: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getWmataBusStops(
                    apiKey,
                    latitude.toString(),
                    longitude.toString(),
                    radius.toString(),
                    true
                )
                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(WmataNearbyStopsCallback(listener))
            }
        }

        /**
         * Takes no key. The only argument to the interface method is a fixed false.
         */
        @JvmStatic
        fun getWmataTrainPositions(
            listener: TrainPositionsListener,
            context: Context?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getWmataLiveTrainPositions(false)

                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(WmataTrainPositionsCallback(listener))
            }
        }

        /**
         * Requests WMATA standard circuit routes with the given key and logs the URL first.
         */
        @JvmStatic
        fun getWmataStandardCircuitRoutes(
            listener: StandardCircuitRoutesListener,
            context: Context?,
            key: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getWmataStandardCircuitRoutes(key)

                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(WmataStandardCircuitRoutesCallback(listener))
            }
        }

        /**
         * The request itself carries no arguments. type goes only to DMMessagesCallback, so the
         * same request is sent whatever type the caller passes.
         */
        @JvmStatic
        fun getDMMessages(
            listener: AlertsListener,
            context: Context?,
            type: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getDMMessages()

                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(DMMessagesCallback(type, listener))
            }
        }

        /**
         * Requests DM arrivals for an agency and stop and reports them to a rail predictions
         * listener.
         */
        @JvmStatic
        fun getDMArrivalsForRail(
            listener: RailStationPredictionsListener,
            context: Context?,
            agencyId: String?,
            stopId: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getDMArrivals(agencyId, stopId)

                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(DMArrivalsForRailCallback(listener))
            }
        }

        /**
         * Sends the same getDMArrivals request as getDMArrivalsForRail. GtfsArrivalsForBusCallback
         * delivers the result to a bus predictions listener instead of a rail one.
         */
        @JvmStatic
        fun getGtfsArrivalsForBus(
            listener: BusStopPredictionsListener,
            context: Context?,
            agencyId: String?,
            stopId: String?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getDMArrivals(agencyId, stopId)

                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(GtfsArrivalsForBusCallback(listener))
            }
        }

        /**
         * Requests DM vehicles. It takes no arguments beyond the context and listener.
         */
        @JvmStatic
        fun getDMVehicles(
            listener: VehiclesListener,
            context: Context?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getDMVehicles()

                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(DMVehiclesCallback(listener))
            }
        }

        /**
         * Requests line statuses, passing a fixed true to the interface method, and logs the URL
         * first.
         */
        @JvmStatic
        fun getLineStatuses(
            listener: LineStatusesListener,
            context: Context?
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getLineStatuses(true)

                call?.request()?.url()?.toString()?.let {
                    Log.d(TAG, it)
                }

                call?.enqueue(LineStatusesCallback(listener))
            }
        }

        fun getGtfsRoutes(
            listener: BusRoutesListener,
            context: Context?,
            agencyId: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getGtfsRoutes(agencyId, useCache)
                    ?.enqueue(GtfsRoutesCallback(listener))
            }
        }

        /**
         * agency and routeId are used only in the request. The callback receives just the
         * listener.
         */
        @JvmStatic
        fun getGtfsRouteDetailsForRoute(
            listener: BusRouteDetailsListener,
            context: Context?,
            agency: String?,
            routeId: String?,
            useCache: Boolean
        ) {
            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getGtfsRoutesDetails(agency, routeId, true)
                    ?.enqueue(GtfsRouteDetailsForRouteCallback(listener))
            }
        }

        /**
         * Looks up one GTFS stop, passing stopId as the stop code argument. It logs on entry and
         * again when no call could be made.
         */
        @JvmStatic
        fun getGtfsStopByStopCode(
            listener: BusStopsListener,
            context: Context?,
            agency: String?,
            stopId: String?,
            useCache: Boolean
        ) {

            Log.d(TAG, "getGtfsStopByStopCode")
            val call = context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                tai.getGtfsStopByStopCode(agency, stopId, true)
            }
            // enqueue returns Unit, so the let block never yields null. The elvis branch therefore
            // runs only when call is null, meaning a null context or no call from the interface,
            // and the listener then gets no callback.
            call?.let {
                call.enqueue(GtfsStopByStopCodeCallback(listener))
            } ?: Log.d(TAG, "getGtfsStopByStopCode: call is null")
        }

        /**
         * Sends the location as one comma-joined string: latitude 38.9 and longitude -77.03 become
         * "38.9,-77.03" with no space. The same Double.toString exponent form applies to tiny
         * values.
         */
        @JvmStatic
        fun getGtfsNearbyStops(
            listener: BusStopsListener,
            context: Context?,
            agency: String?,
            latitude: Double,
            longitude: Double
        ) {

            context?.let {
                val tai =
                    ServiceGenerator.createService(TransitApiInterface::class.java, context)
                val call = tai.getGtfsNearbyStops(
                    agency,
                    "$latitude,$longitude",
                    false
                )

                // Inside let the call is known to be non-null, so request() and url() need no safe
                // calls here, unlike the other logging sites. agency is also handed to the
                // callback.
                call?.let {
                    call.request().url().toString().let {
                        Log.d(TAG, it)
                    }

                    call.enqueue(
                        GtfsNearbyStopsCallback(
                            agency,
                            listener
                        )
                    )
                }
            }
        }

    }
}
