package com.elsarel.transitapis.model.elsarel;

import java.util.List;

/**
 * Body of the line statuses call: {"lines":[...]}. Read by LineStatusesCallback.
 */
public final class DMLineStatusResponse {

    private List<DMLineStatusLine> lines;

    public List<DMLineStatusLine> getLines() {
        return lines;
    }

    public void setLines(List<DMLineStatusLine> lines) {
        this.lines = lines;
    }
}
