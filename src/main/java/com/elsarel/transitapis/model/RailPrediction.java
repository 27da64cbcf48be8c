/*
 * Mutable holder for one train prediction, filled through setters such as those
 * WmataPredictionsForStationsCallback calls.
 */
package com.elsarel.transitapis.model;

/**
 * One upcoming train at a station, in minutes from now.
 */
public final class RailPrediction {

    private String routeId;
    /**
     * Boxed and nullable. WmataPredictionsForStationsCallback only builds a prediction once it has
     * a minute value, with "ARR" and "BRD" stored as 0.
     */
    private Integer predictionMins;
    /**
     * Nullable; WmataPredictionsForStationsCallback sets it to null.
     */
    private Double seconds;
    private String headSign;
    private String occupancyStatus;
    /**
     * Primitive, so a new prediction starts with 0 cars, the same as unknown.
     */
    private int carCount;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public Integer getPredictionMins() {
        return predictionMins;
    }

    public void setPredictionMins(Integer predictionMins) {
        this.predictionMins = predictionMins;
    }

    public Double getSeconds() {
        return seconds;
    }

    public void setSeconds(Double seconds) {
        this.seconds = seconds;
    }

    public String getHeadSign() {
        return headSign;
    }

    public void setHeadSign(String headSign) {
        this.headSign = headSign;
    }

    public String getOccupancyStatus() {
        return occupancyStatus;
    }

    public void setOccupancyStatus(String occupancyStatus) {
        this.occupancyStatus = occupancyStatus;
    }

    /**
     * Number of cars, or 0 when unknown.
     */
    public int getCarCount() {
        return carCount;
    }

    public void setCarCount(int carCount) {
        this.carCount = carCount;
    }

    @Override
    public String toString() {
        return "RailPrediction{" +
                "routeId='" + routeId + '\'' +
                ", predictionMins=" + predictionMins +
                ", seconds=" + seconds +
                ", headSign='" + headSign + '\'' +
                ", occupancyStatus='" + occupancyStatus + '\'' +
                ", carCount=" + carCount +
                '}';
    }
}
