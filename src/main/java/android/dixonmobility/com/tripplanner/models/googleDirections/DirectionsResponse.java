package android.dixonmobility.com.tripplanner.models.googleDirections;

import java.util.List;

/**
 * Body of the Google Directions call: {"routes": [...], "status": "OK"}. No route (status
 * ZERO_RESULTS, INVALID_REQUEST, ...) gives an empty list.
 */
public final class DirectionsResponse {

    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }
}
