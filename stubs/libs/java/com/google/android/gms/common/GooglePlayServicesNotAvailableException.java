// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-basement, not usable
// here): declared by the Places stand-in's PlaceAutocomplete.IntentBuilder.build, which never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
