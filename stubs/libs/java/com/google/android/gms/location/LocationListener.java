// Stand-in for Google Play services' location LocationListener (play-services-location; the served one needs the Play
// services app): receives the locations FusedLocationApi reports.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
