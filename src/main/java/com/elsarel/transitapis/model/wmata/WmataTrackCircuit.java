package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;

/**
 * One track circuit of a standard route. The station code is null unless a station sits on the
 * circuit.
 */
public final class WmataTrackCircuit {

    @SerializedName("SeqNum")
    private int seqNum;
    @SerializedName("CircuitId")
    private int circuitId;
    @SerializedName("StationCode")
    private String stationCode;

    public int getSeqNum() {
        return seqNum;
    }

    public int getCircuitId() {
        return circuitId;
    }

    public String getStationCode() {
        return stationCode;
    }
}
