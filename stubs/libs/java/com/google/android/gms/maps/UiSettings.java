// Stand-in for Google Maps' UiSettings (play-services-maps; the served one needs the Play services app): whether the
// map's gestures are on. The plain map view takes no gestures, so this is only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return gesturesEnabled;
    }
}
