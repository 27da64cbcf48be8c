/*
 * Gson wrapper around the standard routes reply, holding WmataStandardRoute entries that each
 * describe one track of a line; the setter lets the list be supplied outside Gson.
 */
package com.elsarel.transitapis.model.wmata;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of WMATA's standard routes call: {"StandardRoutes":[...]}. Read by
 * WmataStandardCircuitRoutesCallback.
 */
public final class WmataStandardRoutesResponse {

    /**
     * Null when the reply has no "StandardRoutes" key; an empty array gives an empty list.
     */
    @SerializedName("StandardRoutes")
    private List<WmataStandardRoute> standardRoutes;

    public List<WmataStandardRoute> getStandardRoutes() {
        return standardRoutes;
    }

    public void setStandardRoutes(List<WmataStandardRoute> standardRoutes) {
        this.standardRoutes = standardRoutes;
    }
}
