/*
 * Gson model of one track of a rail line: the line code, the track number and the track circuits
 * in the order the JSON lists them.
 */
package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ordered track circuits of one track (1 or 2) of a rail line.
 */
public final class WmataStandardRoute {

    @SerializedName("LineCode")
    private String lineCode;
    /**
     * Primitive int, so a missing TrackNum reads as 0, which is neither track 1 nor 2.
     */
    @SerializedName("TrackNum")
    private int trackNum;
    @SerializedName("TrackCircuits")
    private List<WmataTrackCircuit> trackCircuits;

    public String getLineCode() {
        return lineCode;
    }

    public int getTrackNum() {
        return trackNum;
    }

    /**
     * Null when the key is absent.
     */
    public List<WmataTrackCircuit> getTrackCircuits() {
        return trackCircuits;
    }
}
