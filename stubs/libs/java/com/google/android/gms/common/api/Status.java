// Stand-in for Google Play services' Status (play-services-basement, not usable here): the message of a failed call,
// e.g. PlaceAutocomplete.getStatus after RESULT_ERROR.
package com.google.android.gms.common.api;

public final class Status {

    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
