package com.elsarel.transitapis.model.nextbus;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the NextBus routeList command: {"route":[{"tag","title"}]}. The feed gives a single
 * object instead of an array when the agency has only one route, so "route" is kept as JSON and
 * read through getRouteList, which always returns a list. Read by NextbusRoutesForAgencyCallback.
 */
public final class NextBusRoutesListBody {

    private JsonElement route;

    public List<RouteItem> getRouteList() {
        return toList(route, RouteItem.class);
    }

    /**
     * An array gives one element per entry, a single object one element, and null or JSON null
     * an empty list.
     */
    private static <T> List<T> toList(JsonElement element, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (element == null || element.isJsonNull()) {
            return list;
        }
        Gson gson = new Gson();
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(gson.fromJson(item, type));
            }
        } else {
            list.add(gson.fromJson(element, type));
        }
        return list;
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
