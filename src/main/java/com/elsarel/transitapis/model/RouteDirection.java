/*
 * Mutable holder for a route direction and its stops. The stop list is kept by reference: setStops
 * stores the caller's list and getStops returns that same object, so a change made on either side
 * is seen by both.
 */
package com.elsarel.transitapis.model;

import java.util.List;

/**
 * One direction of a bus route with its stops. getStops returns the list that was set, so callers
 * may add to it.
 */
public final class RouteDirection {

    private String id;
    private String name;
    private String directionName;
    private String routeIdDisplay;
    /**
     * Null until setStops is called, so getStops can return null.
     */
    private List<Stop> stops;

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

    public String getDirectionName() {
        return directionName;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public String getRouteIdDisplay() {
        return routeIdDisplay;
    }

    public void setRouteIdDisplay(String routeIdDisplay) {
        this.routeIdDisplay = routeIdDisplay;
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }

    @Override
    public String toString() {
        // Prints each stop through Stop.toString, so a long list gives a long string.
        return "RouteDirection{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", directionName='" + directionName + '\'' +
                ", routeIdDisplay='" + routeIdDisplay + '\'' +
                ", stops=" + stops +
                '}';
    }
}
