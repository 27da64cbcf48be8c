package android.dixonmobility.com.tripplanner.models.googleDirections;

import java.util.List;

/**
 * One route of a Directions answer: its legs (one without waypoints) and the warnings to show
 * with it.
 */
public final class Route {

    private List<Leg> legs;
    private List<String> warnings;

    public List<Leg> getLegs() {
        return legs;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    @Override
    public String toString() {
        return "Route{legs=" + legs + ", warnings=" + warnings + '}';
    }
}
