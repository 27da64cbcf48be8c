package android.dixonmobility.com.tripplanner.models.googleDirections;

import java.util.List;

/**
 * The part of a route between two points of the request, as steps.
 */
public final class Leg {

    private List<Step> steps;

    public List<Step> getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        return "Leg{steps=" + steps + '}';
    }
}
