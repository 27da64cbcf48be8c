package com.elsarel.transitapis.model.oba;

import java.util.List;

/**
 * Body of the OneBusAway stops-for-location call: {"data":{"list":[...]}}. Read by
 * ObaNearbyStopsCallback and ObaNearbyStopsWithQueryCallback.
 */
public final class StopsForLocationResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds the list of stops.
     */
    public static final class Data {

        private List<ObaStop> list;

        public List<ObaStop> getList() {
            return list;
        }

        public void setList(List<ObaStop> list) {
            this.list = list;
        }
    }

    /**
     * One stop; code is the number shown to riders.
     */
    public static final class ObaStop {

        private String id;
        private String code;
        private String name;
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
