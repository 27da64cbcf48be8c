package android.dixonmobility.com.tripplanner.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

/**
 * A place of the trip form: one picked in the place search, or a point of its own such as the
 * device location. The form and the directions request use only its name and point.
 */
public class CustomPlace {

    private final String name;
    private final LatLng latLng;

    public CustomPlace(Place place, CharSequence attributions) {
        this(place.getId(), attributions, null, place.getName(), place.getLatLng(), null);
    }

    public CustomPlace(String id, CharSequence attributions, String phoneNumber, String name, LatLng latLng, String address) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
