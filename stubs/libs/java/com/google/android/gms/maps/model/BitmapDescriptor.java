// Stand-in for Google Maps' BitmapDescriptor (play-services-maps; the served one needs the Play services app): a
// marker's image. The plain map draws no markers, so the image is not kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
