// Stand-in for Google Maps' Marker (play-services-maps; the served one needs the Play services app): a marker a map
// keeps.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
