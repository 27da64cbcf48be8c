/*
 * Nests the schedule as data.entry.stopRouteSchedules, one per route, each split into direction
 * schedules that have a headsign and a list of stop times. Routes appear by id only. Their short
 * names sit apart in data.references.routes, so showing a name means finding the ReferenceRoute
 * whose id equals the schedule's routeId.
 */
package com.elsarel.transitapis.model.oba;

import java.util.List;

/**
 * OneBusAway schedule for a stop on one date, with the referenced routes. Arrival times are
 * epoch milliseconds.
 */
public final class ScheduleForStopResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static final class Data {

        private Entry entry;
        private References references;

        public Entry getEntry() {
            return entry;
        }

        public References getReferences() {
            return references;
        }
    }

    public static final class Entry {

        private List<StopRouteSchedule> stopRouteSchedules;

        public List<StopRouteSchedule> getStopRouteSchedules() {
            return stopRouteSchedules;
        }
    }

    public static final class StopRouteSchedule {

        private String routeId;
        private List<StopRouteDirectionSchedule> stopRouteDirectionSchedules;

        public String getRouteId() {
            return routeId;
        }

        public List<StopRouteDirectionSchedule> getStopRouteDirectionSchedules() {
            return stopRouteDirectionSchedules;
        }
    }

    public static final class StopRouteDirectionSchedule {

        private String tripHeadsign;
        /**
         * This and every other list here stays null when its key is missing; nothing replaces it
         * with an empty list.
         */
        private List<ScheduleStopTime> scheduleStopTimes;

        public String getTripHeadsign() {
            return tripHeadsign;
        }

        public List<ScheduleStopTime> getScheduleStopTimes() {
            return scheduleStopTimes;
        }
    }

    public static final class ScheduleStopTime {

        /**
         * A primitive long, so a missing arrivalTime reads as 0 rather than null; converting to
         * seconds divides by 1000, so 1,700,000,000,000 ms becomes 1,700,000,000 s.
         */
        private long arrivalTime;
        private String tripId;

        public long getArrivalTime() {
            return arrivalTime;
        }

        public String getTripId() {
            return tripId;
        }
    }

    public static final class References {

        private List<ReferenceRoute> routes;

        public List<ReferenceRoute> getRoutes() {
            return routes;
        }
    }

    public static final class ReferenceRoute {

        private String id;
        private String shortName;

        public String getId() {
            return id;
        }

        public String getShortName() {
            return shortName;
        }
    }
}
