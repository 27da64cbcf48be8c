package com.obmevo.android.dcmetro.data;

import android.content.Context;
import android.util.Log;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.database.DatabaseHelper;
import com.elsarel.transitapis.model.Favorite;
import com.elsarel.transitapis.model.Route;
import com.elsarel.transitapis.model.RouteDirection;
import com.elsarel.transitapis.model.Stop;
import com.obmevo.android.dcmetro.appsettings.AppSettingsFacade;

import java.util.List;

/**
 * Fills the route lists of saved bus favorites from the transit servers, then sends the user settings, whose alert
 * subscriptions AppSettingsFacade builds from those route lists.
 */
public class StopInfoLookup {

    private static final String TAG = "StopInfoLookup";
    private static final String WMATA_API_KEY = "YOUR_WMATA_API_KEY";
    private static final String ART_AGENCY_API_CODE = "1";
    private static final int NEARBY_RADIUS_METERS = 50;

    /**
     * Every saved WMATA bus favorite gets the routes of the stop with its id among the stops at its location.
     */
    public static void getAllWmataStopsRouteInfo(Context context) {
        for (Favorite favorite : new DatabaseHelper(context).getAllFavorites(null)) {
            if ("BUS".equalsIgnoreCase(favorite.getType()) && favorite.getAgencyId() == 0) {
                TransitApiService.getWmataNearbyStops(new RouteListFiller(context, favorite.getProviderId()), context,
                        favorite.getLatitude(), favorite.getLongitude(), NEARBY_RADIUS_METERS, WMATA_API_KEY);
            }
        }
    }

    /**
     * The saved ART stop gets its routes from the directions of the agency's routes that list it.
     */
    public static void getArtStopInfo(final Context context, final String stopId) {
        TransitApiService.Companion.getGtfsRoutes(new TransitApiService.BusRoutesListener() {
            @Override
            public void onRoutesLoaded(List<Route> routes) {
                RouteListFiller filler = new RouteListFiller(context, stopId);
                for (Route route : routes) {
                    TransitApiService.getGtfsRouteDetailsForRoute(filler, context, ART_AGENCY_API_CODE, route.getRouteID(), true);
                }
            }

            @Override
            public void onRoutesError(String error) {
                Log.d(TAG, "onRoutesError " + error);
            }
        }, context, ART_AGENCY_API_CODE, true);
    }

    /**
     * Saves the route list of the stop with this id, when found and new, to its favorite and sends the settings.
     */
    private static class RouteListFiller implements TransitApiService.BusStopsListener, TransitApiService.BusRouteDetailsListener {

        private final Context context;
        private final String stopId;

        RouteListFiller(Context context, String stopId) {
            this.context = context;
            this.stopId = stopId;
        }

        @Override
        public void onBusStopsLoaded(List<Stop> stops) {
            for (Stop stop : stops) {
                if (stopId.equals(stop.getId()) && stop.getRouteList() != null) {
                    DatabaseHelper db = new DatabaseHelper(context);
                    Favorite favorite = db.getFavoriteByStopId(stopId);
                    if (favorite != null && !stop.getRouteList().equals(favorite.getRouteList())) {
                        favorite.setRouteList(stop.getRouteList());
                        db.updateFavorite(favorite);
                        AppSettingsFacade.setUserSettings(context);
                    }
                    return;
                }
            }
        }

        @Override
        public void onBusStopsError(String error) {
            Log.d(TAG, "onBusStopsError " + error);
        }

        @Override
        public void onRouteDetailsLoaded(List<RouteDirection> routeDirections) {
            for (RouteDirection routeDirection : routeDirections) {
                if (routeDirection.getStops() != null) {
                    onBusStopsLoaded(routeDirection.getStops());
                }
            }
        }

        @Override
        public void onRouteDetailsError(String error) {
            Log.d(TAG, "onRouteDetailsError " + error);
        }
    }
}
