/*
 * Maps the stop search payload with Gson's @SerializedName, binding keys such as "StopID", "Lat"
 * and "Routes" to camel-case fields. Each stop gives its id, name, position and the route ids that
 * serve it, and lists and boxed values stay null when their key is missing.
 */
package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of WMATA's bus stops search by location: {"Stops":[...]}. Read by
 * WmataNearbyStopsCallback.
 */
public final class WmataNearbyStopsResponse {

    @SerializedName("Stops")
    private List<BusStop> stops;

    public List<BusStop> getStops() {
        return stops;
    }

    public void setStops(List<BusStop> stops) {
        this.stops = stops;
    }

    /**
     * One bus stop; Routes lists the route ids that serve it.
     */
    public static final class BusStop {

        @SerializedName("StopID")
        private String stopID;
        @SerializedName("Name")
        private String name;
        /**
         * Lat and Lon are boxed Doubles, so a stop without coordinates reads null, not 0.0, and
         * unboxing either value for distance math throws NullPointerException.
         */
        @SerializedName("Lat")
        private Double lat;
        @SerializedName("Lon")
        private Double lon;
        /**
         * Testing whether a route serves this stop is an equals test against these strings, such
         * as "10A".
         */
        @SerializedName("Routes")
        private List<String> routes;

        public String getStopID() {
            return stopID;
        }

        public void setStopID(String stopID) {
            this.stopID = stopID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public Double getLon() {
            return lon;
        }

        public void setLon(Double lon) {
            this.lon = lon;
        }

        public List<String> getRoutes() {
            return routes;
        }

        public void setRoutes(List<String> routes) {
            this.routes = routes;
        }
    }
}
