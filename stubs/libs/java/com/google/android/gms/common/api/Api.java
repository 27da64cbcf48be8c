// Stand-in for Google Play services' Api (play-services-basement, not usable here): names a service a GoogleApiClient
// is built with, e.g. LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
}
