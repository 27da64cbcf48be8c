/*
 * Holds one line's code and its two directions as parsed data with getters only, so the values
 * arrive by reflection and a missing direction stays null; toString prints the line and both
 * directions through Direction.toString.
 */
package com.elsarel.transitapis.model.elsarel;

/**
 * Status of one rail line: for each direction, its destination and train frequency in minutes.
 */
public final class DMLineStatusLine {

    private String line;
    private Direction direction0;
    private Direction direction1;

    public String getLine() {
        return line;
    }

    public Direction getDirection0() {
        return direction0;
    }

    public Direction getDirection1() {
        return direction1;
    }

    @Override
    public String toString() {
        return "DMLineStatusLine{" +
                "line='" + line + '\'' +
                ", direction0=" + direction0 +
                ", direction1=" + direction1 +
                '}';
    }

    public static final class Direction {

        private String destinationStation;
        /**
         * Frequency is a boxed Double, so a missing value is null, not 0, and unboxing it to a
         * double throws NullPointerException.
         */
        private Double frequency;

        public String getDestinationStation() {
            return destinationStation;
        }

        public Double getFrequency() {
            return frequency;
        }

        @Override
        public String toString() {
            return "Direction{" +
                    "destinationStation='" + destinationStation + '\'' +
                    ", frequency=" + frequency +
                    '}';
        }
    }
}
