// Stand-in for Google Maps' CameraUpdate (play-services-maps; the served one needs the Play services app): a camera
// move, either to a point at a zoom or to fit a box into a size (the map view's when none is given).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** Like the real map, fitting a box into the view's size fails while the view has no size. */
    CameraPosition apply(View mapView) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        int fitWidth = width;
        int fitHeight = height;
        if (fitWidth == 0 && fitHeight == 0) {
            if (mapView == null || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            fitWidth = mapView.getWidth();
            fitHeight = mapView.getHeight();
        }
        // Web Mercator: the world is 256 pixels wide at zoom 0 and doubles with each zoom level.
        double lonFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = Math.log(Math.max(1, fitWidth - 2 * padding) / (256 * lonFraction)) / Math.log(2);
        double zoomY = Math.log(Math.max(1, fitHeight - 2 * padding) / (256 * latFraction)) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY))));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
