/*
 * Collects fused location fixes from Google Play services during a run and serves them through
 * GPSDataInterface. The constructor builds the GoogleApiClient. startRun connects it and prepares
 * a high-accuracy LocationRequest. Once onConnected fires with a location permission granted, this
 * object subscribes itself as the listener. Each fix that passes the accuracy filter in
 * onLocationChanged becomes lastLocation and adds its distance from the previous accepted fix to a
 * running total, which the getters read back. stopRun removes the subscription and disconnects.
 */
package com.elvalio.kit.sensors.googleplay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.location.GPSDataInterface;
import com.elvalio.kit.util.UnitsUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationServices implements GPSDataInterface,
        LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

    //PRAGMA MARK Constants

    private static final String TAG = "LocationServices";

    /**
     * Zero interval, zero fastest interval and zero smallest displacement ask the fused provider
     * for every fix as soon as it exists, however little the device moved; the intervals are in
     * milliseconds and the displacement is in meters.
     */
    private static final int UPDATE_INTERVAL = 0;
    private static final int FASTEST_INTERVAL = 0;
    private static final int MINIMUM_MOVEMENT_THRESHOLD_METERS = 0;


    //PRAGMA MARK Member Attributes
    private float accumulatedDistanceInMeters;


    /**
     * Most recent fix that passed the accuracy filter, null until the first one; the next distance
     * step is measured from it.
     */
    private Location lastLocation;
    private GoogleApiClient googleApiClient;
    /**
     * Taken from SystemClock.elapsedRealtime, a monotonic count since boot, not wall-clock time.
     */
    private long lastLocationMillis;
    private LocationRequest locationRequest;

    private boolean isGPSFixLost;

	public LocationServices(Context p_activity) {
        buildLocationClient(p_activity);
	}

    /**
     * The null check means the client is built once per instance; this object is registered for
     * both connection callbacks, and the fused location API is added.
     */
    private void buildLocationClient(Context context) {

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .build();
        }
    }

    //PRAGMA MARK - Run Interface Methods

    public void startRun() {
        DebugLog.i(TAG, "start()");

        requestUpdates();
    }

    public void stopRun() {
        DebugLog.i(TAG, "stop()");

        removeUpdates();
    }

    //PRAGMA MARK - Subscription Utility Methods

    private void requestUpdates() {
        DebugLog.i(TAG, "requesting location updates");

        // connect() returns before the connection exists, and onConnected later reads
        // locationRequest, which is assigned on the next lines and null-checked there.
        googleApiClient.connect();

        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setSmallestDisplacement(MINIMUM_MOVEMENT_THRESHOLD_METERS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates statuses = result.getLocationSettingsStates();
                // No case changes a field or retries, so whether updates start depends only on the
                // permission check in onConnected and not on this result; codes other than these
                // three are ignored as well.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Location settings are satisfied
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // The user does have a location provider, but the user must approve
                        // the use of their location for this app
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // The user has not provided any location source
                        break;
                }
            }
        });
    }

    private void removeUpdates() {
        DebugLog.i(TAG, "removing location updates");

        // removeLocationUpdates needs a connected client, so removal is skipped when the client
        // never finished connecting. Disconnect also cancels a connection still in progress.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    //PRAGMA MARK Data Access Methods

    public float getElevation() {
        // Large negative sentinel meaning no fix yet; callers must test for it rather than treat
        // it as a height.
        float elevation = -999999.0f;

        if (lastLocation != null) {
            elevation =  (float) lastLocation.getAltitude();
        }

        return elevation;
    }

    public float getMph() {
        // -1 marks no fix yet; the speed arrives in meters per second and is converted to miles
        // per hour.
        float mph =  -1.0f;

        if (lastLocation != null) {
            mph = UnitsUtil.metersPerSecondToMPH(lastLocation.getSpeed());
        }

        return mph;
    }

	public Location getLastReading() {
		return this.lastLocation;
	}

	public void raiseGPSAccuracyFilter() {
	}

	public void setReasonableSpeedFilter(float p_maxAcceptableSpeed) {
	}

    public float getAccumulatedDistanceInMiles() {
        // The stored total stays in meters; the conversion happens on each call.
        return UnitsUtil.metersToMiles(this.accumulatedDistanceInMeters);
    }

    public void clearAccumulatedDistance() {
        // lastLocation is kept, so the next accepted fix still adds its distance from the previous
        // one: clearing and then receiving a fix 50 m from the last gives 50 m, not 0.
        this.accumulatedDistanceInMeters = 0f;
    }

    //PRAGMA MARK ConnectionCallbacks

    /**
     * Callback that fires when the location client is connected.
     * You can now make requests for locations.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {


        // Connected to Google Play services!
        if (ActivityCompat.checkSelfPermission(googleApiClient.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat
                .checkSelfPermission(googleApiClient.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Reached when either fine or coarse permission is granted; otherwise onConnected does
            // nothing and no fixes arrive. This cached fix is only logged, and it is never stored
            // in lastLocation or counted toward distance.
            Location location = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            DebugLog.i(TAG, "Last known location retrieved: " + location);

            // Guards against a connection with no request built; in that case no subscription is
            // made.
            if (locationRequest != null) {
                com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    /**
     * Callback that fires when the location client is disconnected.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Only logs the cause; no field changes here and nothing reconnects.
        DebugLog.e(TAG, "onConnectionSuspended(): " + cause);
    }

    /*
 * Called by Location Services if the attempt to
 * Location Services fails.
 */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs; onConnected does not fire for this attempt, so no fixes arrive unless
        // startRun calls connect again.
        DebugLog.e(TAG, "onConnectionFailed(): " + connectionResult);
    }



    //PRAGMA MARK LocationListener

    @Override
    public void onLocationChanged(Location location) {
        DebugLog.i(TAG, "Location retrieved: " + location);

        if (location == null) {
            DebugLog.e(TAG, "onLocationChanged(): location null. returning");
            return;
        }

        //a location without accuracy is treated as bad
        if (!location.hasAccuracy()) {
            DebugLog.e(TAG, "onLocationChanged(): location does not have accuracy");
            return;
        }

        //if location is not accurate enough then location is bad.
        if (location.getAccuracy() > 25.0f) {
            DebugLog.e(TAG, "onLocationChanged(): bad location accuracy " + location.getAccuracy());
            return;
        }


        DebugLog.i(TAG, "onLocationChanged(): Provider = " + location.getProvider());

        isGPSFixLost = false;

        float distanceInMeters = 0f;

        // The first accepted fix only sets the baseline and adds nothing; each later one adds
        // distanceTo in meters. For example, three fixes with 40 m between the first two and 35 m
        // between the last two total 75 m.
        if (this.lastLocation != null) {
            distanceInMeters = this.lastLocation.distanceTo(location);
            accumulatedDistanceInMeters += distanceInMeters;
        }

        // Rejected fixes never reach this point, so each distance step spans two accepted fixes.
        this.lastLocation = location;
        this.lastLocationMillis = SystemClock.elapsedRealtime();
    }

    private void processLocation(Location location) {
    }




}
