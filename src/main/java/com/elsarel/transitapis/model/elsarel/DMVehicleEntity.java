package com.elsarel.transitapis.model.elsarel;

/**
 * One realtime bus vehicle, matched to predictions by its id.
 */
public final class DMVehicleEntity {

    private String id;
    private Vehicle vehicle;

    public String getId() {
        return id;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public static final class Vehicle {

        private String occupancyStatus;

        public String getOccupancyStatus() {
            return occupancyStatus;
        }
    }
}
