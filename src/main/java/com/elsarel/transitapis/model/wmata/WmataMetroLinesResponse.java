package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of WMATA's rail lines call: {"Lines":[...]}. Read by WmataRailLinesCallback.
 */
public final class WmataMetroLinesResponse {

    @SerializedName("Lines")
    private List<Line> lines;

    public List<Line> getLines() {
        return lines;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    /**
     * One rail line; LineCode is one of RD, OR, BL, YL, GR, SV.
     */
    public static final class Line {

        @SerializedName("LineCode")
        private String lineCode;
        @SerializedName("DisplayName")
        private String displayName;

        public String getLineCode() {
            return lineCode;
        }

        public void setLineCode(String lineCode) {
            this.lineCode = lineCode;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }
}
