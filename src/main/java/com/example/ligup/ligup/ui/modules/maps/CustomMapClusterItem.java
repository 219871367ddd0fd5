/*
 * Holds a map point for the clustering library, together with an optional MapItemMemory that the
 * renderer reads to choose the marker icon.
 */
package com.example.ligup.ligup.ui.modules.maps;

import com.example.ligup.ligup.models.entities.objects.MapItemMemory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

class CustomMapClusterItem implements ClusterItem {
    private final LatLng position;
    private MapItemMemory mapItemMemory;

    /**
     * Leaves mapItemMemory null, so the renderer loads the default icon for this item.
     */
    public CustomMapClusterItem(double lat, double lng) {
        position = new LatLng(lat, lng);
    }

    public CustomMapClusterItem(double lat, double lng, MapItemMemory mapItemMemory) {
        position = new LatLng(lat, lng);
        this.mapItemMemory = mapItemMemory;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public MapItemMemory getMapItemMemory() {
        return mapItemMemory;
    }

    public void setMapItemMemory(MapItemMemory mapItemMemory) {
        this.mapItemMemory = mapItemMemory;
    }

    /**
     * Title and snippet are empty strings rather than null.
     */
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSnippet() {
        return "";
    }
}
