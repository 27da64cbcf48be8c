/*
 * Describes one transit agency: its name, API family, bus or rail mode, key, agency code, colours,
 * ordering and base URL. It also hands each data request to the matching TransitApiService call.
 * Each fetch method first compares transitType with the mode it needs (getBusStops skips this
 * check), then switches on apiType. OBA branches build a request URL from a string resource with
 * baseUrl as its first argument; other branches pass agencyApiCode, IDs and apiKey straight
 * through. Results come back through the listener argument, never as a return value, and a null
 * listener skips the TransitApiService call. Unsupported combinations throw, log, or fall through
 * without doing anything.
 */
package com.elsarel.transitapis.transitservice

import android.content.Context
import android.util.Log
import com.elsarel.transitapis.R
import com.elsarel.transitapis.TransitApiService

/**
 * Properties are mutable and every fetch method reads them at call time, so changing apiType,
 * transitType, apiKey or agencyApiCode affects the next request.
 */
class TransitService {
    /**
     * Log tag used only by the info messages of the OBA and NEXTBUS branches that are not
     * supported.
     */
    private val TAG = "TransitService"

    // The name of the transit agency.
    var agency: String

    // The type of API this operator uses.
    var apiType: ApiType

    // The type of Transit this operator performs ("bus, rail")
    var transitType: TransitType

    // The API key for this operator.
    var apiKey: String?

    // Agency code used in API requests for this operator.
    var agencyApiCode: String?

    // The order value for this operator.
    var order = 0

    // Colour code of the agency primary colour.
    var agencyPrimaryColorCode: String

    // Colour code of the agency secondary colour.
    var agencySecondaryColorCode: String

    // Whether the route ID tag is displayed for this agency; defaults to true.
    var isDisplayRouteIdTag = true

    /**
     * Among the fetch methods, only OBA branches read this, as the first format argument of each
     * URL resource.
     */
    var baseUrl: String? = null

    /**
     * Full form that sets every property, including the route-ID display flag and baseUrl;
     * agencyApiCode is non-null here although the property is nullable.
     */
    constructor(
        agency: String,
        apiType: ApiType,
        transitType: TransitType,
        apiKey: String?,
        agencyApiCode: String,
        order: Int,
        agencyPrimaryColorCode: String,
        agencySecondaryColorCode: String,
        displayRouteIdTag: Boolean,
        baseUrl: String?
    ) {
        // Properties declared without initializers must be assigned in each constructor body,
        // which is why both constructors repeat these eight assignments.
        this.agency = agency
        this.apiType = apiType
        this.transitType = transitType
        this.apiKey = apiKey
        this.agencyApiCode = agencyApiCode
        this.order = order
        this.agencyPrimaryColorCode = agencyPrimaryColorCode
        this.agencySecondaryColorCode = agencySecondaryColorCode
        isDisplayRouteIdTag = displayRouteIdTag
        this.baseUrl = baseUrl
    }

    /**
     * Short form: baseUrl stays null and isDisplayRouteIdTag keeps its default of true.
     */
    constructor(
        agency: String,
        apiType: ApiType,
        transitType: TransitType,
        apiKey: String?,
        agencyApiCode: String,
        order: Int,
        agencyPrimaryColorCode: String,
        agencySecondaryColorCode: String
    ) {
        this.agency = agency
        this.apiType = apiType
        this.transitType = transitType
        this.apiKey = apiKey
        this.agencyApiCode = agencyApiCode
        this.order = order
        this.agencyPrimaryColorCode = agencyPrimaryColorCode
        this.agencySecondaryColorCode = agencySecondaryColorCode
    }

	/*
	Get the set of bus routes available for this Transit Service's bus agency.
	 */
    @Throws(Exception::class)
    fun getBusRoutes(listener: TransitApiService.BusRoutesListener?, context: Context) {
        // The guard runs before the switch, so a RAIL service throws here even when listener is
        // null; Java callers must handle the checked Exception declared by @Throws.
        if (transitType != TransitType.BUS) throw Exception("getbusRoutes requires that Transit Service be of type BUS")
        // All four ApiType values have a branch, so with a non-null listener every type reaches a
        // TransitApiService call.
        when (apiType) {
            // The WMATA call carries apiKey but neither agency code nor URL.
            ApiType.WMATA -> if (listener != null) TransitApiService.getWmataRoutes(
                listener,
                context,
                apiKey,
                true
            )
            ApiType.OBA -> {
                // baseUrl and agencyApiCode fill the routes-for-agency resource. This lookup runs
                // before the listener check, so the string is formatted even when listener is
                // null.
                val obaBusRoutesUrl = context.resources.getString(
                    R.string.oba_routes_for_agency_url, baseUrl, agencyApiCode
                )
                if (listener != null) TransitApiService.getObaRoutesForAgency(
                    listener,
                    context,
                    obaBusRoutesUrl,
                    apiKey,
                    true
                )
            }
            // NEXTBUS and GTFS identify the agency by agencyApiCode alone; no key or URL is
            // passed.
            ApiType.NEXTBUS -> if (listener != null) TransitApiService.getNextbusRoutesForAgency(
                listener,
                context,
                agencyApiCode,
                true
            )
            ApiType.GTFS -> if (listener != null) TransitApiService.getGtfsRoutes(
                listener,
                context,
                agencyApiCode,
                true
            )
        }
    }

    /*
    Get the Route details for a bus route from Transit Service's bus agency.
     */
    @Throws(Exception::class)
    fun getBusRouteDirections(listener: TransitApiService.BusRouteDetailsListener?, context: Context, routeId: String?) {
        // Same BUS guard as getBusRoutes; it fails before any request is built.
        if (transitType != TransitType.BUS) throw Exception("getBusRouteDirections requires that Transit Service be of type BUS")
        when (apiType) {
            ApiType.WMATA -> if (listener != null) TransitApiService.getWmataRouteDetails(
                listener,
                context,
                routeId,
                apiKey,
                true
            )
            ApiType.OBA -> {
                // getRailLineDirections reuses this stops-for-route resource, with routeId as the
                // second format argument.
                val obaBusStopsUrl = context.resources.getString(
                    R.string.oba_stops_for_route_url, baseUrl, routeId
                )
                if (listener != null) TransitApiService.getObaRouteDetails(
                    listener,
                    context,
                    routeId,
                    obaBusStopsUrl,
                    apiKey,
                    true
                )
            }
            // NEXTBUS and GTFS need the agency code plus routeId, whereas WMATA and OBA get
            // routeId plus apiKey.
            ApiType.NEXTBUS -> if (listener != null) TransitApiService.getNextbusRouteDetails(
                listener,
                context,
                agencyApiCode,
                routeId,
                true
            )
            ApiType.GTFS -> if (listener != null) TransitApiService.getGtfsRouteDetailsForRoute(
                listener,
                context,
                agencyApiCode,
                routeId,
                true
            )
        }
    }

    /*
    Get predictions for a Bus Stop by ID.
     */
    @Throws(Exception::class)
    fun getBusStopPredictions(listener: TransitApiService.BusStopPredictionsListener?, context: Context, stopId: String?) {
        if (transitType != TransitType.BUS) throw Exception("getBusStopPredictions requires that Transit Service be of type BUS")
        when (apiType) {
            // None of the four prediction calls passes the trailing true flag that the route and
            // line lookups pass.
            ApiType.WMATA -> if (listener != null) TransitApiService.getWmataBusPredictionsForStop(
                listener,
                context,
                stopId,
                apiKey
            )
            ApiType.OBA -> {
                val obaBusPredictionsUrl = context.resources.getString(
                    R.string.oba_arrivals_and_departures_for_stop_url, baseUrl, stopId
                )
                if (listener != null) TransitApiService.getObaBusPredictionsForStop(
                    listener,
                    context,
                    obaBusPredictionsUrl,
                    apiKey
                )
            }
            ApiType.NEXTBUS -> if (listener != null) TransitApiService.getNextbusBusPredictionsForStop(
                listener,
                context,
                agencyApiCode,
                stopId
            )
            // GTFS arrivals are looked up by agencyApiCode and stopId only.
            ApiType.GTFS -> if (listener != null) TransitApiService.getGtfsArrivalsForBus(
                listener,
                context,
                agencyApiCode, stopId
            )
        }
    }

    /*
    Get schedule for Bus Stop.
     */
    @Throws(Exception::class)
    fun getBusStopSchedule(listener: TransitApiService.BusStopScheduleListener?, context: Context, stopId: String?, date: String?) {
        if (transitType != TransitType.BUS) throw Exception("getBusStopSchedule requires that Transit Service be of type BUS")
        when (apiType) {
            ApiType.WMATA -> if (listener != null) TransitApiService.getWmataBusScheduleForStop(
                listener,
                context,
                stopId,
                date,
                apiKey
            )
            ApiType.OBA -> {
                // The schedule URL takes three format arguments: baseUrl, stopId and date. A null
                // stopId or date is formatted as the text null.
                val obaBusScheduleUrl = context.resources.getString(
                    R.string.oba_schedule_for_stop_url,
                    baseUrl,
                    stopId,
                    date
                )
                if (listener != null) TransitApiService.getObaBusScheduleForStop(
                    listener,
                    context,
                    obaBusScheduleUrl,
                    apiKey
                )
            }
            // NEXTBUS throws even when listener is null, while GTFS reaches the empty else and
            // returns with no call and no error.
            ApiType.NEXTBUS -> throw Exception("Transit Service has no implementation for Nextbus schedule for stop.")
            else -> {}
        }
    }

    /*
    Get the Rail Lines for Transit Service's rail agency.
     */
    @Throws(Exception::class)
    fun getRailLines(listener: TransitApiService.RailLinesListener?, context: Context) {
        // RAIL guard; a BUS service throws here before any switch.
        if (transitType != TransitType.RAIL) throw Exception("getRailLines requires that Transit Service be of type RAIL")
        when (apiType) {
            ApiType.WMATA -> if (listener != null) TransitApiService.getWmataRailLines(
                listener,
                context,
                apiKey,
                true
            )
            ApiType.OBA -> {
                // Rail lines reuse the bus routes-for-agency resource with the same two arguments;
                // only the TransitApiService method differs.
                val obaRailLinesUrl = context.resources.getString(
                    R.string.oba_routes_for_agency_url, baseUrl, agencyApiCode
                )
                if (listener != null)
                    TransitApiService.getObaRailRoutesForAgency(
                        listener,
                        context,
                        obaRailLinesUrl,
                        apiKey,
                        true
                    )
            }
            // As in getBusStopSchedule, NEXTBUS throws while GTFS falls through silently.
            ApiType.NEXTBUS -> throw Exception("Transit Service has no implementation for Nextbus rail lines.")
            else -> {}
        }
    }

    /*
    Get the Route details for the given Rail Line from Transit Service's rail agency.
     */
    @Throws(Exception::class)
    fun getRailLineDirections(listener: TransitApiService.BusRouteDetailsListener?, context: Context, routeId: String?) {
        // The listener type is BusRouteDetailsListener, the same one getBusRouteDirections takes,
        // so rail stop details arrive through the bus route-details callback.
        if (transitType != TransitType.RAIL) throw Exception("getRailLineDirections requires that Transit Service be of type RAIL")
        when (apiType) {
            // Only OBA yields rail line details: WMATA and NEXTBUS throw, and GTFS does nothing.
            ApiType.WMATA -> throw Exception("No implmentation for Rail Line details for WMATA.")
            ApiType.NEXTBUS -> throw Exception("No implmentation for Rail Line details for NextBus.")
            ApiType.OBA -> {
                val obaRailStopsUrl = context.resources.getString(
                    R.string.oba_stops_for_route_url, baseUrl, routeId
                )
                // Same call as the OBA branch of getBusRouteDirections, pointed at the URL built
                // just above.
                if (listener != null) TransitApiService.getObaRouteDetails(
                    listener,
                    context,
                    routeId,
                    obaRailStopsUrl,
                    apiKey,
                    true
                )
            }
            else -> {}
        }
    }

    /*
    Get the set of agency bus alerts.
     */
    @Throws(Exception::class)
    fun getBusAlerts(listener: TransitApiService.AlertsListener?, context: Context?) {
        // BUS guard; context may be null here and is passed on unchecked.
        if (transitType != TransitType.BUS) throw Exception("getBusAlerts requires that Transit Service be of type BUS")
        when (apiType) {
            // WMATA bus alerts need only the key; no agency code is sent.
            ApiType.WMATA -> if (listener != null) TransitApiService.getAlertsForWmataBus(
                listener,
                context,
                apiKey,
                true
            )
            ApiType.NEXTBUS -> {
                if (listener != null) TransitApiService.getAlertsForNextbusByAgency(
                    listener,
                    context,
                    agencyApiCode,
                    true
                )
                throw Exception("Transit Service has no API type.")
            }
            // OBA only logs, so the listener is never called back; GTFS reaches the else and
            // likewise gets no callback.
            ApiType.OBA -> Log.i(TAG, "OBA alerts not currently supported")
            else -> {}
        }
    }

    /*
    Get the set of agency rail alerts.
     */
    @Throws(Exception::class)
    fun getRailAlerts(listener: TransitApiService.AlertsListener?, context: Context?) {
        // RAIL guard mirrors getBusAlerts.
        if (transitType != TransitType.RAIL) throw Exception("getRailAlerts requires that Transit Service be of type RAIL")
        when (apiType) {
            // WMATA uses a rail-specific alerts call, while the NEXTBUS branch below makes the
            // same agency call as getBusAlerts.
            ApiType.WMATA -> if (listener != null) TransitApiService.getAlertsForWmataRail(
                listener,
                context,
                apiKey,
                true
            )
            ApiType.NEXTBUS -> {
                if (listener != null) TransitApiService.getAlertsForNextbusByAgency(
                    listener,
                    context,
                    agencyApiCode,
                    true
                )
                throw Exception("Transit Service has no API type.")
            }
            // As for bus alerts, OBA just logs and gives no callback.
            ApiType.OBA -> Log.i(TAG, "OBA alerts not currently supported")
            else -> {}
        }
    }

    /*
    Get the stop details for the given stop code.
     */
    @Throws(Exception::class)
    fun getBusStops(listener: TransitApiService.BusStopsListener?, context: Context?, stopId: String?) {
        // There is no transitType guard, so bus and rail services both reach this switch. Only
        // GTFS makes a request, NEXTBUS and OBA log, and WMATA falls to the else and does nothing.
        when (apiType) {
            ApiType.NEXTBUS -> Log.i(TAG, "NEXTBUS stop not currently supported")
            ApiType.OBA -> Log.i(TAG, "OBA stop not currently supported")
            ApiType.GTFS -> if (listener != null) TransitApiService.getGtfsStopByStopCode(
                listener,
                context,
                agencyApiCode,
                stopId,
                true
            )
            else -> {}
        }
    }

    /**
     * Concatenates every property into one line, and null values print as the text null. For
     * example, order 2 and a null baseUrl give "..., order=2, ..., baseUrl='null'}".
     */
    override fun toString(): String {
        return "TransitService{" +
                "agency='" + agency + '\'' +
                ", apiType=" + apiType +
                ", transitType=" + transitType +
                ", apiKey='" + apiKey + '\'' +
                ", agencyApiCode='" + agencyApiCode + '\'' +
                ", order=" + order +
                ", agencyPrimaryColorCode='" + agencyPrimaryColorCode + '\'' +
                ", agencySecondaryColorCode='" + agencySecondaryColorCode + '\'' +
                ", displayRouteIdTag=" + isDisplayRouteIdTag +
                ", baseUrl='" + baseUrl + '\'' +
                '}'
    }

    /**
     * Each fetch method compares against this to decide whether bus or rail requests are allowed.
     */
    enum class TransitType {
        BUS, RAIL
    }

    /**
     * Picks which TransitApiService family a fetch method calls; some methods throw, log or do
     * nothing for some of these values.
     */
    enum class ApiType {
        WMATA, OBA, NEXTBUS, GTFS
    }
}
