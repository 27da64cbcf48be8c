/*
 * Wraps the arrivals under data.entry.arrivalsAndDepartures, next to currentTime at the top level;
 * each arrival carries a trip id, a route short name, a headsign and a predicted arrival time.
 */
package com.elsarel.transitapis.model.oba;

import java.util.List;

/**
 * OneBusAway arrivals and departures for a stop. Times are epoch milliseconds; a predicted
 * arrival time of 0 means there is no realtime prediction.
 */
public final class ArrivalsForStopResponse {

    /**
     * Uses the same unit as the arrival times, so for a prediction that is not 0, minutes away is
     * (predicted - current) / 60000; for example, 1,700,000,300,000 minus 1,700,000,000,000 is
     * 300,000 ms, which is 5 minutes.
     */
    private Long currentTime;
    private Data data;

    public Long getCurrentTime() {
        return currentTime;
    }

    public Data getData() {
        return data;
    }

    public static final class Data {

        private Entry entry;

        public Entry getEntry() {
            return entry;
        }
    }

    public static final class Entry {

        private List<ArrivalAndDeparture> arrivalsAndDepartures;

        public List<ArrivalAndDeparture> getArrivalsAndDepartures() {
            return arrivalsAndDepartures;
        }
    }

    public static final class ArrivalAndDeparture {

        /**
         * Boxed Long, so this may be null as well as the 0 that marks no prediction, and both
         * cases need checking before any subtraction.
         */
        private Long predictedArrivalTime;
        private String tripId;
        private String routeShortName;
        private String tripHeadsign;

        public Long getPredictedArrivalTime() {
            return predictedArrivalTime;
        }

        public String getTripId() {
            return tripId;
        }

        public String getRouteShortName() {
            return routeShortName;
        }

        public String getTripHeadsign() {
            return tripHeadsign;
        }
    }
}
