/*
 * Gson model of one bus route's detail reply: two fixed directions, each with a headsign, a
 * direction label and the stops it serves. getGenericStops turns one direction's raw RouteStop
 * entries into the shared Stop model, so screens that list stops need not know the WMATA field
 * names. Either direction is null when the reply lacks its key.
 */
package com.elsarel.transitapis.model.wmata;

import android.text.TextUtils;

import com.elsarel.transitapis.model.Stop;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * WMATA bus route details (jRouteDetails): the stops of each of the route's two directions.
 */
public final class WmataRouteDetail {

    /**
     * Null if "Direction0" is absent; callers must check each direction before use.
     */
    @SerializedName("Direction0")
    private Direction direction0;
    @SerializedName("Direction1")
    private Direction direction1;

    public Direction getDirection0() {
        return direction0;
    }

    public Direction getDirection1() {
        return direction1;
    }

    public static final class Direction {

        @SerializedName("TripHeadsign")
        private String tripHeadsign;
        @SerializedName("DirectionText")
        private String directionText;
        @SerializedName("Stops")
        private List<RouteStop> stops;

        public String getTripHeadsign() {
            return tripHeadsign;
        }

        public String getDirectionText() {
            return directionText;
        }

        public List<RouteStop> getStops() {
            return stops;
        }

        /**
         * A new Stop for each stop of this direction, with id, name, coordinates and the route
         * ids joined by commas; empty when there are no stops.
         */
        public List<Stop> getGenericStops() {
            // A new list and new Stop objects on every call; nothing is cached.
            List<Stop> genericStops = new ArrayList<>();
            // A missing "Stops" key gives an empty list rather than null.
            if (stops != null) {
                for (RouteStop routeStop : stops) {
                    Stop stop = new Stop();
                    stop.setId(routeStop.stopId);
                    stop.setName(routeStop.name);
                    stop.setLatitude(routeStop.lat);
                    stop.setLongitude(routeStop.lon);
                    // Without a Routes array the stop's route list is left unset instead of
                    // becoming an empty string.
                    if (routeStop.routes != null) {
                        // For example, routes ["10A", "10B"] become "10A,10B", with no spaces.
                        stop.setRouteList(TextUtils.join(",", routeStop.routes));
                    }
                    genericStops.add(stop);
                }
            }
            return genericStops;
        }
    }

    /**
     * Has no getters; getGenericStops reads these private fields directly, which Java allows
     * between nested classes of one outer class.
     */
    public static final class RouteStop {

        @SerializedName("StopID")
        private String stopId;
        @SerializedName("Name")
        private String name;
        /**
         * Primitive doubles, so a stop missing Lat or Lon reads as 0.0, not null.
         */
        @SerializedName("Lat")
        private double lat;
        @SerializedName("Lon")
        private double lon;
        @SerializedName("Routes")
        private List<String> routes;
    }
}
