// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps; the served one needs the Play services app): told
// on the main looper when a map asked for with getMapAsync is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
