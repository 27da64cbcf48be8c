/*
 * Holds one alert in a form shared across feeds: an id, a type, the affected route codes, a text
 * and a date, all stored as given with no checks or conversion. The setters store references as
 * passed, so the routes list is the caller's own list, and later changes to that list show through
 * getRoutesAffected.
 */
package com.elsarel.transitapis.model;

import java.util.List;

/**
 * A service alert with the route or line codes it affects.
 */
public final class TransitAlert {

    private String id;
    private String type;
    private List<String> routesAffected;
    private String description;
    /**
     * The date stays text, and nothing here parses it or checks its format.
     */
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getRoutesAffected() {
        return routesAffected;
    }

    public void setRoutesAffected(List<String> routesAffected) {
        this.routesAffected = routesAffected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "TransitAlert{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", routesAffected=" + routesAffected +
                ", description='" + description + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
