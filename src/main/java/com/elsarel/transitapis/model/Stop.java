/*
 * Mutable stop record whose identity rests only on its id. equals and hashCode both use id alone,
 * so two stops with different names or positions but the same id are equal, and so are two stops
 * whose ids are both null. getLocation builds a new android Location from the stored coordinates
 * on each call. stationLineList starts as an empty LinkedHashSet.
 */
package com.elsarel.transitapis.model;

import android.location.Location;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A bus stop or rail station of any agency. Two stops are equal when their ids are equal, so a
 * set keeps one stop per id. The stop travels between screens as Gson JSON, so the location is
 * built from latitude and longitude when asked for instead of being stored.
 */
public final class Stop {

    private String id;
    private String name;
    /**
     * Primitive doubles default to 0.0, so a stop whose coordinates were never set sits at 0,0.
     */
    private double latitude;
    private double longitude;
    private String agency;
    /**
     * Separate from agency: Favorite.toStop sets both fields to the same text, while
     * WmataNearbyStopsCallback sets only this one, to "wmata".
     */
    private String agencyApiCode;
    /**
     * Text, not a number; WmataNearbyStopsCallback copies the stop id here.
     */
    private String stopNumber;
    /**
     * Boxed, so null means no position in a sequence has been set.
     */
    private Integer sequenceNum;
    private String routeList;
    private String type;
    private String extraStation1;
    private String abbreviation;
    /**
     * Starts empty: line codes keep their insertion order and a repeated code is held once.
     * setStationLineList replaces this set and can set it to null.
     */
    private Set<String> stationLineList = new LinkedHashSet<>();
    private double systemMapX;
    private double systemMapY;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Location getLocation() {
        // The provider name "stop" is only a label. A new Location is made on each call, so
        // changing the returned object does not change this stop.
        Location location = new Location("stop");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getAgencyApiCode() {
        return agencyApiCode;
    }

    public void setAgencyApiCode(String agencyApiCode) {
        this.agencyApiCode = agencyApiCode;
    }

    public String getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(String stopNumber) {
        this.stopNumber = stopNumber;
    }

    public Integer getSequenceNum() {
        return sequenceNum;
    }

    public void setSequenceNum(Integer sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    /**
     * Route or line ids separated by commas, e.g. "10A,10B".
     */
    public String getRouteList() {
        return routeList;
    }

    public void setRouteList(String routeList) {
        this.routeList = routeList;
    }

    /**
     * "BUS" or "RAIL".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtraStation1() {
        return extraStation1;
    }

    public void setExtraStation1(String extraStation1) {
        this.extraStation1 = extraStation1;
    }

    /**
     * Has no getter, so within this class only toString reads the abbreviation.
     */
    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public Set<String> getStationLineList() {
        return stationLineList;
    }

    public void setStationLineList(Set<String> stationLineList) {
        this.stationLineList = stationLineList;
    }

    public double getSystemMapX() {
        return systemMapX;
    }

    public void setSystemMapX(double systemMapX) {
        this.systemMapX = systemMapX;
    }

    public double getSystemMapY() {
        return systemMapY;
    }

    public void setSystemMapY(double systemMapY) {
        this.systemMapY = systemMapY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null.
        if (!(o instanceof Stop)) {
            return false;
        }
        // Only ids are compared; two stops whose ids are both null are equal.
        return Objects.equals(id, ((Stop) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the id alone, so equal stops share a hash code; a null id
        // hashes to 0.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "Stop{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", agency='" + agency + '\'' +
                ", agencyApiCode='" + agencyApiCode + '\'' +
                ", stopNumber='" + stopNumber + '\'' +
                ", sequenceNum=" + sequenceNum +
                ", routeList='" + routeList + '\'' +
                ", type='" + type + '\'' +
                ", extraStation1='" + extraStation1 + '\'' +
                ", abbreviation='" + abbreviation + '\'' +
                ", stationLineList=" + stationLineList +
                ", systemMapX=" + systemMapX +
                ", systemMapY=" + systemMapY +
                '}';
    }
}
