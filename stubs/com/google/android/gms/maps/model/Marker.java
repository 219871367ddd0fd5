package com.google.android.gms.maps.model;

import java.util.Collection;

/** Stand-in for the Google Maps SDK's Marker: no drawing; keeps its position and leaves its map's list on remove(). */
public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;

    /** Made by the stand-in GoogleMap, which passes its list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** No renderer: there is no icon to draw. */
    public void setIcon(BitmapDescriptor icon) {
    }

    /** No renderer: there is no info window to draw. */
    public void showInfoWindow() {
    }

    public void remove() {
        map.remove(this);
    }
}
