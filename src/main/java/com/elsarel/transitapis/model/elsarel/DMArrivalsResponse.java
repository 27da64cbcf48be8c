/*
 * Models a nested arrivals payload: a list of arrivals, each with a route id, a headsign, a time
 * as text and a VehicleInfo to Vehicle to VehicleDescriptor chain that leads to the occupancy
 * status and the license plate. Every field is private with only a getter, and no constructor
 * takes values, so the fields can only be filled by reflection, and any key missing from the input
 * leaves its field null.
 */
package com.elsarel.transitapis.model.elsarel;

import java.util.List;

/**
 * Arrivals at one or more stops. arrivalTime holds epoch seconds as text; the vehicle's license
 * plate holds the car count of a train.
 */
public final class DMArrivalsResponse {

    private List<Arrival> arrivals;

    public List<Arrival> getArrivals() {
        return arrivals;
    }

    public static final class Arrival {

        private String routeId;
        private String headsign;
        private String arrivalTime;
        /**
         * Reaching the plate takes getVehicleInfo().getVehicle().getVehicle().getLicensePlate(),
         * and any step along that chain may return null.
         */
        private VehicleInfo vehicleInfo;

        public String getRouteId() {
            return routeId;
        }

        public String getHeadsign() {
            return headsign;
        }

        public String getArrivalTime() {
            return arrivalTime;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }

    public static final class VehicleInfo {

        private Vehicle vehicle;

        public Vehicle getVehicle() {
            return vehicle;
        }
    }

    public static final class Vehicle {

        private String occupancyStatus;
        private VehicleDescriptor vehicle;

        public String getOccupancyStatus() {
            return occupancyStatus;
        }

        public VehicleDescriptor getVehicle() {
            return vehicle;
        }
    }

    public static final class VehicleDescriptor {

        private String licensePlate;

        public String getLicensePlate() {
            return licensePlate;
        }
    }
}
