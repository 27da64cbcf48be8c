/*
 * Gson model of the bus route list reply: route id and display name pairs copied straight from the
 * JSON with no checks.
 */
package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * WMATA bus route list (jRoutes).
 */
public final class WmataRouteListResponse {

    /**
     * Null rather than empty when the reply has no "Routes" key; each route's fields are null when
     * their keys are absent.
     */
    @SerializedName("Routes")
    private List<WmataRoute> routeList;

    public List<WmataRoute> getRouteList() {
        return routeList;
    }

    public static final class WmataRoute {

        @SerializedName("RouteID")
        private String routeId;
        @SerializedName("Name")
        private String name;

        public String getRouteId() {
            return routeId;
        }

        public String getName() {
            return name;
        }
    }
}
