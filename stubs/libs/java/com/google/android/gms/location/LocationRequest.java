// Stand-in for Google Play services' LocationRequest (play-services-location; the served one needs the Play services
// app): the update interval passed to Android's LocationManager. Every enabled provider is used, whatever the
// priority, and the interval is the only pacing, so priority and fastest interval are not kept.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 60 * 60 * 1000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
