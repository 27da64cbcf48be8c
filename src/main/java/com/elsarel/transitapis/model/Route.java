/*
 * Mutable holder pairing a route's id, name and display id, filled through setters.
 */
package com.elsarel.transitapis.model;

/**
 * A bus route of any agency, as shown in the route list.
 */
public final class Route {

    /**
     * Kept apart from routeDisplayId; nothing in this class ties the two together.
     */
    private String routeID;
    private String name;
    private String routeDisplayId;

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRouteDisplayId() {
        return routeDisplayId;
    }

    public void setRouteDisplayId(String routeDisplayId) {
        this.routeDisplayId = routeDisplayId;
    }

    @Override
    public String toString() {
        return "Route{" +
                "routeID='" + routeID + '\'' +
                ", name='" + name + '\'' +
                ", routeDisplayId='" + routeDisplayId + '\'' +
                '}';
    }
}
