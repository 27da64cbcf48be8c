// Stand-in for Google Maps' MapsInitializer (play-services-maps; the served one needs the Play services app): the
// plain maps need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
