package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of WMATA's rail predictions call for one or more stations: {"Trains":[...]}. Read by
 * WmataPredictionsForStationsCallback.
 */
public final class WmataTrainStationPredictionsResponse {

    @SerializedName("Trains")
    private List<Train> trains;

    public List<Train> getTrains() {
        return trains;
    }

    public void setTrains(List<Train> trains) {
        this.trains = trains;
    }

    /**
     * One train on the board. Car and Min are text: Min is minutes, "ARR", "BRD" or empty,
     * and Car is the car count or "-".
     */
    public static final class Train {

        @SerializedName("Car")
        private String car;
        @SerializedName("DestinationName")
        private String destinationName;
        @SerializedName("Line")
        private String line;
        @SerializedName("Min")
        private String min;

        public String getCar() {
            return car;
        }

        public void setCar(String car) {
            this.car = car;
        }

        public String getDestinationName() {
            return destinationName;
        }

        public void setDestinationName(String destinationName) {
            this.destinationName = destinationName;
        }

        public String getLine() {
            return line;
        }

        public void setLine(String line) {
            this.line = line;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }
    }
}
