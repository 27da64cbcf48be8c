package com.elsarel.transitapis.model.nextbus;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * Body of the NextBus routeConfig command: {"route":{"tag","stop":[...],"direction":[...]}}. The
 * feed gives a single object instead of an array when there is only one entry, at "stop" and
 * "direction" alike, so those are kept as JSON and read through the ...List getters, which always
 * return a list. Read by NextbusRouteDetailsCallback.
 */
public final class NextBusRouteBody {

    private RouteConfig route;

    public RouteConfig getRoute() {
        return route;
    }

    public void setRoute(RouteConfig route) {
        this.route = route;
    }

    /**
     * The route's stops, and its directions, which name those stops by tag in order.
     */
    public static final class RouteConfig {

        private String tag;
        private JsonElement stop;
        private JsonElement direction;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public List<RouteStop> getStopsList() {
            return NextBusPredictionsBody.toList(stop, RouteStop.class);
        }

        public List<Direction> getDirectionsList() {
            return NextBusPredictionsBody.toList(direction, Direction.class);
        }
    }

    /**
     * One stop of the route; stopId is the id the predictions command takes.
     */
    public static final class RouteStop {

        private String tag;
        private String title;
        private Double lat;
        private Double lon;
        private String stopId;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getStopId() {
            return stopId;
        }

        public void setStopId(String stopId) {
            this.stopId = stopId;
        }
    }

    /**
     * One direction of the route.
     */
    public static final class Direction {

        private String tag;
        private String title;
        private JsonElement stop;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<DirectionStop> getStopsList() {
            return NextBusPredictionsBody.toList(stop, DirectionStop.class);
        }
    }

    /**
     * A stop of a direction, named by its tag in the route's stop list.
     */
    public static final class DirectionStop {

        private String tag;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
