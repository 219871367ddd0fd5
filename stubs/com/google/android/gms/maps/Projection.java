package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Google Maps SDK's Projection: no screen; the visible region is a square view
 * two 256-pixel tiles wide centred on the camera, so its width in degrees is 720 / 2^zoom.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera) {
        LatLng target = camera.target;
        double lngHalf = Math.min(360 / Math.pow(2, camera.zoom), 179.9999);
        // On the Mercator map the same height in pixels covers fewer degrees of latitude.
        double latHalf = lngHalf * Math.cos(Math.toRadians(target.latitude));
        LatLng nearLeft = new LatLng(target.latitude - latHalf, target.longitude - lngHalf);
        LatLng nearRight = new LatLng(target.latitude - latHalf, target.longitude + lngHalf);
        LatLng farLeft = new LatLng(target.latitude + latHalf, target.longitude - lngHalf);
        LatLng farRight = new LatLng(target.latitude + latHalf, target.longitude + lngHalf);
        visibleRegion = new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
