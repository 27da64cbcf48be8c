/*
 * Mutable data holder for one bus prediction. Setters fill it field by field and getters return
 * the stored values unchanged; realtime starts true and the other flags start false.
 */
package com.elsarel.transitapis.model;

import org.joda.time.DateTime;

/**
 * One upcoming bus at a stop. Realtime entries carry minutes from now; schedule entries
 * (realtime false) carry an absolute arrival time and no minutes.
 */
public final class BusStopPrediction {

    private String routeId;
    /**
     * Boxed Integer, so an absent value is null rather than 0, and callers must check before
     * unboxing.
     */
    private Integer predictionMins;
    /**
     * Also boxed and nullable; a new object has no seconds value.
     */
    private Double seconds;
    private String headSign;
    private String occupancyStatus;
    private String blockId;
    private String runId;
    private String vehicleId;
    /**
     * False unless set.
     */
    private boolean departing;
    /**
     * A new prediction counts as realtime until setRealtime(false) marks it as scheduled.
     */
    private boolean realtime = true;
    /**
     * Joda DateTime; null unless set.
     */
    private DateTime arrivalTime;
    /**
     * Read and written only through isUIHighlighted and setUIHighlighted; starts false.
     */
    private boolean uiHighlighted;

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

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public boolean getDeparting() {
        return departing;
    }

    public void setDeparting(boolean departing) {
        this.departing = departing;
    }

    /**
     * getRealtime and isRealtime both return the same field.
     */
    public boolean getRealtime() {
        return realtime;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public DateTime getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(DateTime arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public boolean isUIHighlighted() {
        return uiHighlighted;
    }

    public void setUIHighlighted(boolean uiHighlighted) {
        this.uiHighlighted = uiHighlighted;
    }

    @Override
    public String toString() {
        // Prints every field, including the highlight flag.
        return "BusStopPrediction{" +
                "routeId='" + routeId + '\'' +
                ", predictionMins=" + predictionMins +
                ", seconds=" + seconds +
                ", headSign='" + headSign + '\'' +
                ", occupancyStatus='" + occupancyStatus + '\'' +
                ", blockId='" + blockId + '\'' +
                ", runId='" + runId + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", departing=" + departing +
                ", realtime=" + realtime +
                ", arrivalTime=" + arrivalTime +
                ", uiHighlighted=" + uiHighlighted +
                '}';
    }
}
