// Stand-in for Google Maps' CameraPosition (play-services-maps; the served one needs the Play services app): where the
// plain map's camera points, as GoogleMap.getCameraPosition reports it.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
