/*
 * Maps the incidents payload through Gson's @SerializedName, which binds each capitalized JSON
 * key, such as "IncidentID", to a camel-case field. Renaming a Java field leaves that mapping as
 * it is, but changing an annotation string changes which key is read. Each incident carries an id,
 * a type, the affected route ids, a description and an update time, all as text.
 */
package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of WMATA's bus incidents call: {"BusIncidents":[...]}. Read by AlertsForWmataBusCallback.
 */
public final class WmataBusIncidentsResponse {

    /**
     * When "BusIncidents" is missing, this list stays null, not empty, so callers must test it
     * before looping.
     */
    @SerializedName("BusIncidents")
    private List<BusIncident> busIncidents;

    public List<BusIncident> getBusIncidents() {
        return busIncidents;
    }

    public void setBusIncidents(List<BusIncident> busIncidents) {
        this.busIncidents = busIncidents;
    }

    /**
     * One bus incident; RoutesAffected lists route ids such as "10A".
     */
    public static final class BusIncident {

        @SerializedName("IncidentID")
        private String incidentID;
        @SerializedName("IncidentType")
        private String incidentType;
        /**
         * The route ids are kept as plain strings, so checking whether an incident touches a route
         * is an equals test on each entry.
         */
        @SerializedName("RoutesAffected")
        private List<String> routesAffected;
        @SerializedName("Description")
        private String description;
        /**
         * The update time is kept as the raw string, and no parsing happens here.
         */
        @SerializedName("DateUpdated")
        private String dateUpdated;

        public String getIncidentID() {
            return incidentID;
        }

        public void setIncidentID(String incidentID) {
            this.incidentID = incidentID;
        }

        public String getIncidentType() {
            return incidentType;
        }

        public void setIncidentType(String incidentType) {
            this.incidentType = incidentType;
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

        public String getDateUpdated() {
            return dateUpdated;
        }

        public void setDateUpdated(String dateUpdated) {
            this.dateUpdated = dateUpdated;
        }
    }
}
