// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location; the served one needs the Play
// services app): reports what Android's LocationManager reports, first the newest last known location of its enabled
// providers, then their updates, all on the main looper. Like the real one it needs a connected client and the
// location permission.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        forwarders.put(listener, forwarder);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            // The passive provider repeats the other providers' fixes.
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                continue;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
            manager.requestLocationUpdates(provider, request.interval, 0, forwarder, Looper.getMainLooper());
        }
        if (newest != null) {
            Location first = newest;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (forwarders.get(listener) == forwarder) {
                    listener.onLocationChanged(first);
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
