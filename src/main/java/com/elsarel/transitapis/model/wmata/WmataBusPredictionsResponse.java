/*
 * Maps the predictions payload with Gson's @SerializedName, so capitalized keys such as "RouteID"
 * and "Minutes" land in camel-case fields. The annotation strings, not the field names, decide
 * which keys are read. Each prediction ties a route and a direction text to a vehicle, a trip and
 * a wait in minutes.
 */
package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of WMATA's bus predictions call for a stop: {"Predictions":[...]}. Read by
 * WmataBusPredictionsCallback.
 */
public final class WmataBusPredictionsResponse {

    @SerializedName("Predictions")
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
    }

    /**
     * One predicted arrival; Minutes is whole minutes from now.
     */
    public static final class Prediction {

        @SerializedName("RouteID")
        private String routeID;
        @SerializedName("DirectionText")
        private String directionText;
        /**
         * Boxed Integer, so a missing Minutes is null, and unboxing it for arithmetic or for a
         * sort by wait throws NullPointerException; null entries need handling before such a sort.
         */
        @SerializedName("Minutes")
        private Integer minutes;
        /**
         * The vehicle and trip ids are text keys for matching this prediction to other data, and
         * nothing here checks that they are set.
         */
        @SerializedName("VehicleID")
        private String vehicleID;
        @SerializedName("TripID")
        private String tripID;

        public String getRouteID() {
            return routeID;
        }

        public void setRouteID(String routeID) {
            this.routeID = routeID;
        }

        public String getDirectionText() {
            return directionText;
        }

        public void setDirectionText(String directionText) {
            this.directionText = directionText;
        }

        public Integer getMinutes() {
            return minutes;
        }

        public void setMinutes(Integer minutes) {
            this.minutes = minutes;
        }

        public String getVehicleID() {
            return vehicleID;
        }

        public void setVehicleID(String vehicleID) {
            this.vehicleID = vehicleID;
        }

        public String getTripID() {
            return tripID;
        }

        public void setTripID(String tripID) {
            this.tripID = tripID;
        }
    }
}
