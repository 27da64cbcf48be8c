/*
 * Gson fills this tree of nested static classes, one per JSON object of a Directions step, and
 * callers then only read it through getters. Keys marked with @SerializedName are bound to their
 * snake_case JSON names, and the other fields take the JSON key equal to their own name. A key
 * missing from the JSON leaves its field at the Java default: null for objects and boxed values,
 * 0.0 for the coordinates.
 */
package android.dixonmobility.com.tripplanner.models.googleDirections;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a leg: a walk (travel_mode "WALKING") or a ride (travel_mode "TRANSIT", with
 * transit_details). The polyline's points are in Google's encoded polyline format.
 */
public final class Step {

    @SerializedName("start_location")
    private Location startLocation;
    @SerializedName("end_location")
    private Location endLocation;
    @SerializedName("travel_mode")
    private String travelMode;
    private Polyline polyline;
    @SerializedName("html_instructions")
    private String htmlInstructions;
    private TextValue duration;
    @SerializedName("transit_details")
    private TransitDetails transitDetails;

    public Location getStartLocation() {
        return startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public TextValue getDuration() {
        return duration;
    }

    public TransitDetails getTransitDetails() {
        return transitDetails;
    }

    @Override
    public String toString() {
        // Leaves out the locations, polyline and duration, and prints transitDetails through its
        // own toString, e.g. Step{travelMode=TRANSIT, htmlInstructions=...,
        // transitDetails=TransitDetails{line=Red, headsign=Glenmont, numStops=5}}, or
        // transitDetails=null for a walk.
        return "Step{travelMode=" + travelMode + ", htmlInstructions=" + htmlInstructions + ", transitDetails=" + transitDetails + '}';
    }

    public static final class Location {

        /**
         * These are primitive doubles, so a location without lat or lng reads as 0.0 rather than
         * null and looks like a real zero coordinate.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public static final class Polyline {

        /**
         * Kept as the encoded string; nothing in this class decodes it into points.
         */
        private String points;

        public String getPoints() {
            return points;
        }
    }

    /**
     * A duration or a time: the text to show, e.g. "5 mins" or "10:15am".
     */
    public static final class TextValue {

        private String text;

        public String getText() {
            return text;
        }
    }

    public static final class TransitDetails {

        private String headsign;
        /**
         * Boxed Integer, so a missing num_stops stays null instead of reading as 0 stops.
         */
        @SerializedName("num_stops")
        private Integer numStops;
        /**
         * The times reuse TextValue, so only their display text is kept, with no numeric time to
         * compute with.
         */
        @SerializedName("departure_time")
        private TextValue departureTime;
        @SerializedName("arrival_time")
        private TextValue arrivalTime;
        @SerializedName("departure_stop")
        private TransitStop departureStop;
        @SerializedName("arrival_stop")
        private TransitStop arrivalStop;
        private Line line;

        public String getHeadsign() {
            return headsign;
        }

        public Integer getNumStops() {
            return numStops;
        }

        public TextValue getDepartureTime() {
            return departureTime;
        }

        public TextValue getArrivalTime() {
            return arrivalTime;
        }

        public TransitStop getDepartureStop() {
            return departureStop;
        }

        public TransitStop getArrivalStop() {
            return arrivalStop;
        }

        public Line getLine() {
            return line;
        }

        @Override
        public String toString() {
            return "TransitDetails{line=" + line + ", headsign=" + headsign + ", numStops=" + numStops + '}';
        }
    }

    public static final class TransitStop {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The transit line: color is "#rrggbb"; vehicle.type is e.g. "BUS" or "SUBWAY".
     */
    public static final class Line {

        private String name;
        @SerializedName("short_name")
        private String shortName;
        private String color;
        private Vehicle vehicle;

        public String getName() {
            return name;
        }

        public String getShortName() {
            return shortName;
        }

        public String getColor() {
            return color;
        }

        public Vehicle getVehicle() {
            return vehicle;
        }

        @Override
        public String toString() {
            // Only the line name, so the Route, Leg and Step toString chain shows e.g. line=Red; a
            // line without a name prints null.
            return name;
        }
    }

    public static final class Vehicle {

        private String type;

        public String getType() {
            return type;
        }
    }
}
