// Stand-in for Google Play services' LocationServices (play-services-location; the served one needs the Play services
// app): the API to build a GoogleApiClient with, and the fused location provider over Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
