// Stand-in for Google Maps' MarkerOptions (play-services-maps; the served one needs the Play services app): a marker
// to add to a map. The plain map draws no markers, so only the position is kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
