// Stand-in for Google Maps' GoogleMapOptions (play-services-maps; the served one needs the Play services app): display
// options for a new map. The plain map has one look and no gestures, so they are taken and not kept.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }
}
