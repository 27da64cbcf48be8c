/*
 * Models a route's stops in two halves. data.entry holds stopGroupings, and each of their
 * stopGroups names its stops only by id, in order. data.references.stops holds the full stop
 * records. Listing a direction's stops means taking a StopGroup's stopIds and finding, for each
 * id, the ObaStop with the same id, so the order of references.stops plays no part. Every class
 * has getters and setters that store references as given, and any list left unset is null.
 */
package com.elsarel.transitapis.model.oba;

import java.util.List;

/**
 * Body of the OneBusAway stops-for-route call: the route's stop groups (one per direction) in
 * data.entry, and the stops they name in data.references. Read by ObaRouteDetailsCallback.
 */
public final class StopForRouteResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds the entry and its references.
     */
    public static final class Data {

        /**
         * The two halves are linked only by equal id strings, so a stop id with no matching
         * ObaStop in references gets no name or position here.
         */
        private Entry entry;
        private References references;

        public Entry getEntry() {
            return entry;
        }

        public void setEntry(Entry entry) {
            this.entry = entry;
        }

        public References getReferences() {
            return references;
        }

        public void setReferences(References references) {
            this.references = references;
        }
    }

    /**
     * Holds the stop groupings.
     */
    public static final class Entry {

        private List<StopGrouping> stopGroupings;

        public List<StopGrouping> getStopGroupings() {
            return stopGroupings;
        }

        public void setStopGroupings(List<StopGrouping> stopGroupings) {
            this.stopGroupings = stopGroupings;
        }
    }

    /**
     * Holds the stop groups.
     */
    public static final class StopGrouping {

        private List<StopGroup> stopGroups;

        public List<StopGroup> getStopGroups() {
            return stopGroups;
        }

        public void setStopGroups(List<StopGroup> stopGroups) {
            this.stopGroups = stopGroups;
        }
    }

    /**
     * One direction: its name and its stop ids in order.
     */
    public static final class StopGroup {

        private String id;
        /**
         * The name is nested one level deeper, so reading it takes getName().getName(), and either
         * step may return null.
         */
        private StopGroupName name;
        /**
         * These ids are keys into References.stops; building a map from id to ObaStop first makes
         * each lookup a single get, instead of a scan of the whole stops list for every id.
         */
        private List<String> stopIds;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public StopGroupName getName() {
            return name;
        }

        public void setName(StopGroupName name) {
            this.name = name;
        }

        public List<String> getStopIds() {
            return stopIds;
        }

        public void setStopIds(List<String> stopIds) {
            this.stopIds = stopIds;
        }
    }

    /**
     * The name of a stop group.
     */
    public static final class StopGroupName {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Holds the stops named by the stop groups.
     */
    public static final class References {

        private List<ObaStop> stops;

        public List<ObaStop> getStops() {
            return stops;
        }

        public void setStops(List<ObaStop> stops) {
            this.stops = stops;
        }
    }

    /**
     * One stop; code is the number shown to riders.
     */
    public static final class ObaStop {

        private String id;
        /**
         * Lookups from stopIds go by id, not by code; code is a separate field and plays no part
         * in matching.
         */
        private String code;
        private String name;
        /**
         * Boxed Doubles, so a stop without a position reads null rather than 0.0, and unboxing
         * either value for distance math throws NullPointerException.
         */
        private Double lat;
        private Double lon;
        private List<String> routeIds;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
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

        public List<String> getRouteIds() {
            return routeIds;
        }

        public void setRouteIds(List<String> routeIds) {
            this.routeIds = routeIds;
        }
    }
}
