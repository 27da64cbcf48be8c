package com.elsarel.transitapis.model.nextbus;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * Body of the NextBus routeList command: {"route":[{"tag","title"}]}. The feed gives a single
 * object instead of an array when the agency has only one route, so "route" is kept as JSON and
 * read through getRouteList, which always returns a list. Read by NextbusRoutesForAgencyCallback.
 */
public final class NextBusRoutesListBody {

    private JsonElement route;

    public List<RouteItem> getRouteList() {
        return NextBusPredictionsBody.toList(route, RouteItem.class);
    }

    /**
     * One route of the agency.
     */
    public static final class RouteItem {

        private String tag;
        private String title;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
