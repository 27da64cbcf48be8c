// Stand-in for Google Places compat's PlaceAutocomplete (places-compat, not served here): builds the Intent for the
// stand-in PlaceAutocompleteActivity and reads the Place or the error Status from its result.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.Place;

public final class PlaceAutocomplete {

    public static final int MODE_OVERLAY = 2;
    /**
     * Activity.RESULT_FIRST_USER makes this 1, while the Places library's own RESULT_ERROR is 2.
     * Code that compares a result code with this constant still matches, but code that tests for
     * the literal 2 does not.
     */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_BOUNDS_BIAS = "places.compat.boundsBias";
    static final String EXTRA_STATUS_MESSAGE = "places.compat.statusMessage";
    private static final String EXTRA_ID = "places.compat.id";
    private static final String EXTRA_NAME = "places.compat.name";
    private static final String EXTRA_LATITUDE = "places.compat.latitude";
    private static final String EXTRA_LONGITUDE = "places.compat.longitude";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_NAME),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    static Intent resultFor(Place place) {
        return new Intent().putExtra(EXTRA_ID, place.getId()).putExtra(EXTRA_NAME, place.getName())
                .putExtra(EXTRA_LATITUDE, place.getLatLng().latitude).putExtra(EXTRA_LONGITUDE, place.getLatLng().longitude);
    }

    /** The stand-in activity looks the same in every mode, so the mode is not kept. */
    public static class IntentBuilder {

        private LatLngBounds boundsBias;

        public IntentBuilder(int mode) {
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            boundsBias = bounds;
            return this;
        }

        /** Never throws here: the stand-in needs no Play services app. */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            if (boundsBias != null) {
                intent.putExtra(EXTRA_BOUNDS_BIAS, new double[]{boundsBias.southwest.latitude, boundsBias.southwest.longitude,
                        boundsBias.northeast.latitude, boundsBias.northeast.longitude});
            }
            return intent;
        }
    }
}
