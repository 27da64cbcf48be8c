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

        private List<StopForRouteResponse.ObaStop> list;

        public List<StopForRouteResponse.ObaStop> getList() {
            return list;
        }

        public void setList(List<StopForRouteResponse.ObaStop> list) {
            this.list = list;
        }
    }
}
