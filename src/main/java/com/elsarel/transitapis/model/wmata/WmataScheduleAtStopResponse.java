/*
 * Gson model of the scheduled arrivals at one stop: a list of ScheduleArrival entries carrying the
 * scheduled time, route id, headsign and trip id as raw strings. Setters on both classes let the
 * values be built or replaced outside Gson too. No time parsing happens here.
 */
package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of WMATA's bus schedule call for a stop and date: {"ScheduleArrivals":[...]}. Read by
 * WmataBusScheduleCallback.
 */
public final class WmataScheduleAtStopResponse {

    /**
     * Null when the "ScheduleArrivals" key is missing; an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("ScheduleArrivals")
    private List<ScheduleArrival> scheduleArrivals;

    public List<ScheduleArrival> getScheduleArrivals() {
        return scheduleArrivals;
    }

    public void setScheduleArrivals(List<ScheduleArrival> scheduleArrivals) {
        this.scheduleArrivals = scheduleArrivals;
    }

    /**
     * One scheduled arrival; ScheduleTime is local time without a zone, e.g.
     * "2024-01-01T05:13:00".
     */
    public static final class ScheduleArrival {

        /**
         * Any code that parses this must supply a zone itself, because the text carries no offset.
         */
        @SerializedName("ScheduleTime")
        private String scheduleTime;
        @SerializedName("RouteID")
        private String routeID;
        @SerializedName("TripHeadsign")
        private String tripHeadsign;
        @SerializedName("TripID")
        private String tripID;

        public String getScheduleTime() {
            return scheduleTime;
        }

        /**
         * Stores the text as given, with no format check, so a value set here need not match the
         * JSON form.
         */
        public void setScheduleTime(String scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

        public String getRouteID() {
            return routeID;
        }

        public void setRouteID(String routeID) {
            this.routeID = routeID;
        }

        public String getTripHeadsign() {
            return tripHeadsign;
        }

        public void setTripHeadsign(String tripHeadsign) {
            this.tripHeadsign = tripHeadsign;
        }

        public String getTripID() {
            return tripID;
        }

        public void setTripID(String tripID) {
            this.tripID = tripID;
        }
    }
}
