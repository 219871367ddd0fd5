/*
 * Supplies clustering markers whose icons are downloaded with Picasso instead of the default pin.
 * For each item the cluster renderer is about to draw, it requests the item's named icon, or a
 * fixed default image when the item has no icon name. It then scales the bitmap to a square and
 * hands it to setIcon, which writes it either into the pending MarkerOptions or onto the marker
 * already created. The loading set keeps each anonymous Target reachable from the moment Picasso
 * prepares the load until that load succeeds or fails.
 */
package com.example.ligup.ligup.ui.modules.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

class CustomClusterRenderer extends DefaultClusterRenderer<CustomMapClusterItem> {

    /**
     * Used both as the Picasso context and, cast to Activity, to read the display size, so the
     * renderer expects an Activity here.
     */
    private final Context mContext;

    /** Picasso holds its targets weakly, so each one is kept here until its load ends. */
    private final Set<Target> loading = new HashSet<>();

    public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<CustomMapClusterItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
    }


    /**
     * Called by the clustering library before an item's marker is created, and it returns before
     * any download ends, so the icon usually reaches the marker later. The item's icon name is
     * used only when the item has a MapItemMemory whose icon is non-null and non-empty; every
     * other case loads default.png.
     */
    @Override
    protected void onBeforeClusterItemRendered(CustomMapClusterItem item, MarkerOptions markerOptions){
        if (item.getMapItemMemory() != null && item.getMapItemMemory().getMap_icon() != null && !item.getMapItemMemory().getMap_icon().equals("")) {
            Picasso.with(mContext)
                    .load("https://assets.mapicons.example/general/map_icons/markers/" + item.getMapItemMemory().getMap_icon())
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (mContext != null && ((Activity)mContext).getWindowManager() != null) {
                                if (mContext != null && ((Activity)mContext).getWindowManager() != null) {
                                    // Marker icon is scaled to an eighth of the screen width
                                    Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
                                    Point size = new Point();
                                    display.getSize(size);
                                    // Width and height both come from the screen width, so the
                                    // icon is square: on a 1080 px wide screen both are 1080 / 8 =
                                    // 135.
                                    int height = size.x / 8;
                                    int width = size.x / 8;
                                    // Passing false scales without bilinear filtering.
                                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false));
                                    setIcon(item, markerOptions, bitmapDescriptor);
                                }
                            }
                            // Removing the target drops the only strong reference this class
                            // holds; if the target was never added, as on a memory-cache hit, the
                            // removal does nothing.
                            loading.remove(this);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            loading.remove(this);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // Runs before a network or disk load starts, pinning this target until
                            // one of the two other callbacks removes it.
                            loading.add(this);
                        }
                    });
        } else {
            // Same load, scale and pin sequence as the branch above, but with a fixed default
            // image.
            Picasso.with(mContext)
                    .load("https://assets.mapicons.example/general/map_icons/markers/default.png")
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int height = size.x / 8;
                            int width = size.x / 8;
                            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false));
                            setIcon(item, markerOptions, bitmapDescriptor);
                            loading.remove(this);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            loading.remove(this);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            loading.add(this);
                        }
                    });
        }
    }

    /**
     * A bitmap that arrives after the marker was made goes on the marker. One from Picasso's
     * memory cache comes at once, before the marker exists, so it goes into the options.
     */
    private void setIcon(CustomMapClusterItem item, MarkerOptions markerOptions, BitmapDescriptor icon) {
        // getMarker returns null while the item has no marker yet, and that selects the options
        // path.
        Marker marker = getMarker(item);
        if (marker != null) {
            marker.setIcon(icon);
        } else {
            markerOptions.icon(icon);
        }
    }
}
