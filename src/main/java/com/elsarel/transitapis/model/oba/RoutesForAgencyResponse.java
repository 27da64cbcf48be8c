/*
 * Reads the agency's routes at data.list, each an ObaRoute with an id, short and long names, a
 * color and a numeric type. Every field has a getter and a setter, so instances can also be built
 * by hand, and the setters store the objects they are given.
 */
package com.elsarel.transitapis.model.oba;

import java.util.List;

/**
 * Body of the OneBusAway routes-for-agency call: {"data":{"list":[...]}}. Read by
 * ObaRoutesForAgencyCallback and ObaRailRoutesForAgencyCallback.
 */
public final class RoutesForAgencyResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds the list of routes.
     */
    public static final class Data {

        private List<ObaRoute> list;

        public List<ObaRoute> getList() {
            return list;
        }

        public void setList(List<ObaRoute> list) {
            this.list = list;
        }
    }

    /**
     * One route; color is hex without '#' (may be empty) and type is the GTFS route type.
     */
    public static final class ObaRoute {

        private String id;
        private String shortName;
        private String longName;
        /**
         * Being hex without '#', a value such as "FF0000" needs "#" in front, as "#FF0000", before
         * it can be read as a color string; an empty value carries no color.
         */
        private String color;
        /**
         * Boxed Integer, so a missing type is null, and comparing it with == against an int
         * unboxes it and throws NullPointerException.
         */
        private Integer type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getLongName() {
            return longName;
        }

        public void setLongName(String longName) {
            this.longName = longName;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
}
