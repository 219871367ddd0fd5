/*
 * Takes a one-off snapshot of the device position in its constructor and exposes it through plain
 * getters; nothing updates it afterwards. The context is kept for showSettingsAlert, which builds
 * a dialog offering the system location settings. canGetLocation is the only sign of whether the
 * constructor found an enabled provider.
 */
package com.example.ligup.ligup.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Reads the device's last known position once, when built. canGetLocation() is false while the
 * location permission is missing or no provider is switched on; the coordinates are then 0.
 */
public class GPSTracker {
    private final Context context;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location manager or the fine-location permission, the constructor stops here.
        // canGetLocation stays false and both coordinates stay 0.0.
        if (locationManager == null || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // GPS is tried before the network provider. The first enabled provider that holds a last
        // known fix supplies the coordinates.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // This is set as soon as a provider is enabled, even one with no cached fix, so
                // canGetLocation can be true while the coordinates are still 0.0. Example: GPS on
                // with no fix and network off gives true, 0.0, 0.0. GPS on with no fix and network
                // on with a fix gives the network's coordinates.
                canGetLocation = true;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to switch location on, and opens the location settings on "Configuración".
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS desactivado")
                .setMessage("El GPS no está activado. ¿Desea ir a la configuración?")
                .setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
