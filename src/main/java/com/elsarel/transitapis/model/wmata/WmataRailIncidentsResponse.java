/*
 * Gson model of the rail incidents reply: a top-level list of Incident entries, each holding raw
 * strings copied from the JSON keys named in the annotations. Nothing here parses or checks the
 * values; a missing key leaves its field null.
 */
package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * WMATA rail incidents. LinesAffected is a list of line codes such as "RD; BL;".
 */
public final class WmataRailIncidentsResponse {

    /**
     * Null, not empty, when the reply has no "Incidents" key, so readers must check before
     * looping.
     */
    @SerializedName("Incidents")
    private List<Incident> incidents;

    public List<Incident> getIncidents() {
        return incidents;
    }

    public static final class Incident {

        @SerializedName("IncidentID")
        private String incidentID;
        @SerializedName("IncidentType")
        private String incidentType;
        @SerializedName("LinesAffected")
        private String linesAffected;
        @SerializedName("Description")
        private String description;
        @SerializedName("DateUpdated")
        private String dateUpdated;

        public String getIncidentID() {
            return incidentID;
        }

        public String getIncidentType() {
            return incidentType;
        }

        /**
         * Returned as one unsplit string; splitting out the line codes and dropping the trailing
         * separator is left to the caller.
         */
        public String getLinesAffected() {
            return linesAffected;
        }

        public String getDescription() {
            return description;
        }

        public String getDateUpdated() {
            // Kept as text; no date parsing happens in this model.
            return dateUpdated;
        }
    }
}
