/*
 * Wrapper around a nullable list of GtfsRoute entries.
 */
package com.elsarel.transitapis.model.gtfs

class GtfsRoutesResponse {
    var routes: List<GtfsRoute>? = null

    override fun toString(): String {
        return "GTFSRoutesResponse{routes=$routes}"
    }
}
