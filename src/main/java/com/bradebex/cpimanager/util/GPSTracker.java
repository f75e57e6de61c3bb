/*
 * Wraps LocationManager for a single caller. getLocation registers this object for updates on each
 * enabled provider and keeps the newest last-known fix. onLocationChanged later overwrites that
 * fix with positions the system pushes. Latitude and longitude are cached in fields, so the
 * getters reflect only the latest getLocation call or callback. canGetLocation and
 * showSettingsAlert let a caller check the providers first and, when none is on, offer the system
 * location settings.
 */
package com.bradebex.cpimanager.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

/**
 * Device position from Android's LocationManager (GPS, else network). Latitude and longitude are 0
 * while there is no fix.
 */
public class GPSTracker implements LocationListener {
    /**
     * Minimum interval and minimum distance handed to requestLocationUpdates for every enabled
     * provider.
     */
    private static final long MIN_TIME_UPDATES = 60000;   // ms
    private static final float MIN_DISTANCE_UPDATES = 10; // meters
    /**
     * The order only decides which provider is asked first; getLocation keeps whichever fix is
     * newest, not the first one found.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private Context mContext;
    private LocationManager locationManager;
    private Location location;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True while a location provider is enabled.
     */
    public boolean canGetLocation() {
        // Returns on the first enabled provider, so the network provider is only checked when GPS
        // is off.
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the enabled providers for updates and returns the newest known fix, or null.
     */
    public Location getLocation() {
        // Cleared first so that a fix from an earlier call can't survive when every provider is
        // now off or has no last-known location.
        location = null;
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Registering before reading the last-known fix means later positions still
                    // reach onLocationChanged when nothing is cached yet.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
                    Location last = locationManager.getLastKnownLocation(provider);
                    // Keeps the fix with the larger timestamp. For example, a GPS fix at time 1000
                    // and a network fix at 2000 leave the network fix.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
            }
        } catch (SecurityException e) {
            // This is thrown when location permission is missing. It is only logged, and a fix
            // found before the exception is still used below.
            Log.w("CPI", e);
        }
        // With no fix both coordinates fall back to 0, so the getters alone can't tell a missing
        // fix from the point 0,0.
        latitude = location != null ? location.getLatitude() : 0;
        longitude = location != null ? location.getLongitude() : 0;
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("C\u00e0i \u0111\u1eb7t GPS");
        builder.setMessage("GPS ch\u01b0a \u0111\u01b0\u1ee3c b\u1eadt. B\u1ea1n c\u00f3 mu\u1ed1n m\u1edf c\u00e0i \u0111\u1eb7t v\u1ecb tr\u00ed?");
        builder.setPositiveButton("C\u00e0i \u0111\u1eb7t", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location-settings screen from mContext. Nothing here reacts
                // when the user comes back, so the caller has to ask canGetLocation again.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("B\u1ecf qua", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Pushed updates replace the cached fix and coordinates directly, without the newer-than
        // check that getLocation applies.
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
    }

    /**
     * The remaining listener callbacks do nothing. A provider turned off is only noticed by the
     * next canGetLocation or getLocation call.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
