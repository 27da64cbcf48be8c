// Stand-in for Google Maps' MapView (play-services-maps; the served one needs the Play services app): a frame with a
// plain background that hands out its GoogleMap on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(GoogleMap.BACKGROUND);
        map.view = this;
    }

    /** The plain map keeps no state of its own to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    /** The stand-in's own reader, for tests: whether onDestroy has released this view. */
    public boolean isDestroyed() {
        return destroyed;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
