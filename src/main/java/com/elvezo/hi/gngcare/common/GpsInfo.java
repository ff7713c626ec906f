/*
 * Gets a single device location from Android's LocationManager and exposes it as latitude and
 * longitude. The constructor runs getLocation at once. getLocation checks which providers are
 * enabled, registers this object for updates, and reads the last known fix. It prefers the network
 * provider and asks GPS only when no fix is held yet. The listener callbacks are empty, so pushed
 * updates are dropped, and the stored fix changes only when getLocation runs again. stopUsingGPS
 * unregisters the listener that getLocation added.
 */
package com.elvezo.hi.gngcare.common;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.ui.common.CommonUI;

public class GpsInfo extends Service implements LocationListener {

    protected final boolean mDebug = false;

    /**
     * Context passed in by the caller; it is used to reach the location system service and to
     * start the settings screen, not this Service's own context.
     */
    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for whether any location provider is enabled
    boolean isGetLocation = false;

    /**
     * Last fix read from a provider; stays null when no provider has a cached fix.
     */
    Location location; // location
    /**
     * Copied from the fix when one exists, otherwise left at 0.0, so a 0.0 pair can mean no fix
     * was found.
     */
    double lat; // latitude
    double lon; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * Runs the lookup during construction, so the getters return values right after new
     * GpsInfo(context).
     */
    public GpsInfo(Context context) {
        this.mContext = context;
        getLocation();
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, isGetLocation stays false and the method returns whatever
            // location already holds, which is null on the first call.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                // Set as soon as any provider is enabled, even if neither provider then yields a
                // cached fix.
                this.isGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    if (locationManager != null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        // getLastKnownLocation returns null when the provider has no cached fix,
                        // so lat and lon are updated only inside the null check.
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS is consulted only when the network step left location null; a fix kept
                    // from an earlier call also skips this block.
                    if (location == null) {
                        if (locationManager != null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                lat = location.getLatitude();
                                lon = location.getLongitude();
                            }
                        }
                    }
                }

            }
        } catch(RuntimeException e) {
            // A runtime failure, for example a SecurityException when location permission is
            // missing, is logged, and the method returns the current location field.
            CommonInfo.printDebugInfo(e);
        }

        return location;
    }

    /**
     * Removes the update registrations made by getLocation; without this call this object stays
     * registered with LocationManager.
     */
    public void stopUsingGPS(){
        if(locationManager != null){
            locationManager.removeUpdates(GpsInfo.this);
        }
    }

    /**
     * Refreshes lat from the stored fix when there is one; otherwise returns the previous value,
     * 0.0 if none was ever read.
     */
    public double getLatitude(){
        if(location != null) {
            lat = location.getLatitude();
        }

        // return latitude
        return lat;
    }

    public double getLongitude(){
        if(location != null) {
            lon = location.getLongitude();
        }

        // return longitude
        return lon;
    }

    public boolean isGetLocation() {
        return this.isGetLocation;
    }

    /**
     * Shows an OK/Cancel dialog through CommonUI; the confirm button opens the system
     * location-source settings through mContext, and cancel has no handler.
     */
    public void showSettingsAlert(){
        CommonUI.createOkCancelDialog(R.string.gps_check_title, R.string.gps_check, R.string.confirm, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
                dialog.dismiss();
            }

        }, R.string.cancel, null, true);
    }

    /**
     * Empty, so fixes delivered after registration are not stored; only getLocation updates
     * location.
     */
    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Returns null, so clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
