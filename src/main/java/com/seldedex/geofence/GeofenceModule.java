/*
 * Exposes geofencing to JavaScript as the native module named Geofence. init stores the region URL
 * on the application, resets the geofence list and pending intent, and connects a Google API
 * client whose connection settles init's promise. setLocation then appends one circular geofence
 * per call, startMonitoringForRegions registers the whole list with the geofencing client, and
 * cleanup removes every geofence tied to the module's pending intent. Transitions arrive as
 * broadcasts at GeofenceTransitionsIntentService. init must run before the other methods, since
 * they use the list and the client it creates.
 */
package com.seldedex.geofence;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.seldedex.MainActivity;
import com.seldedex.MainApplication;

import java.util.ArrayList;

public class GeofenceModule extends ReactContextBaseJavaModule implements ResultCallback<Status> {
    private static final String TAG = "BBDGeofence";

    /**
     * Holds the geofences added by setLocation since the last init. Starting to monitor does not
     * clear it, so a later start sends the earlier entries again.
     */
    private ArrayList<Geofence> mGeofenceList;
    private PendingIntent mGeofencePendingIntent;
    public String mUrl;
    private GeofencingClient mGeofencingClient;
    private GoogleApiClient mGoogleApiClient;

    public GeofenceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void init(String url, final Promise promise) {
        // The URL is stored on the application so the broadcast receiver, which has no reference
        // to this module, can build its PUT URLs.
        MainApplication.setRegionUrl(url);
        // A new init drops the geofences listed earlier, but geofences already registered with the
        // system stay until cleanup.
        this.mGeofenceList = new ArrayList<Geofence>();
        this.mGeofencePendingIntent = null;
        // The client of an earlier init is let go.
        if (this.mGoogleApiClient != null) {
            this.mGoogleApiClient.disconnect();
        }
        // getCurrentActivity must be non-null here. The application context is used so the client
        // does not hold on to the activity.
        this.mGoogleApiClient = new GoogleApiClient.Builder(getCurrentActivity().getApplicationContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Log.d(TAG, "Connected to GoogleApiClient");
                        // init resolves only once the connection is up, so callers can await it
                        // before startMonitoringForRegions or cleanup.
                        promise.resolve("true");
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.d(TAG, "Connection suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
                        // The error code is only logged; JS receives a fixed message.
                        promise.reject("", "Connection failed: ConnectionResult.getErrorCode()");
                    }
                })
                        // Request access only to the Location API
                .addApi(LocationServices.API)
                .build();
        this.mGoogleApiClient.connect();
        // Geofence calls go through this client from MainActivity, and the Google API client is
        // only checked for being connected.
        this.mGeofencingClient = MainActivity.getGeofencingClient();
    }

    @ReactMethod
    public void cleanup(final Promise promise) {
        // An unconnected client rejects at once, without touching any geofences.
        if (!this.mGoogleApiClient.isConnected()) {
            Log.e(TAG, "google client api not connected");
            promise.reject("", "google client api not connected");
        } else {
            try {
                // The promise settles when the removal completes.
                this.mGeofencingClient.removeGeofences(getGeofencePendingIntent())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            promise.resolve("true");
                        } else {
                            Log.e(TAG, "Exception geofencing removeGeofences " + task.getException());
                            promise.reject("", "Exception geofencing removeGeofences");
                        }
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, "Exception geofencing removeGeofences " + ex);
                promise.reject("", "Exception geofencing removeGeofences");
            }
        }
    }

    @ReactMethod
    public void setLocation(ReadableMap location, Promise promise) {
        Log.d(TAG, "setLocation called");
        try {
            // Latitude and longitude arrive as strings and are parsed below, and the radius in
            // metres is narrowed to float. An unparsable or null coordinate throws before the add,
            // so the promise rejects and the list is unchanged.
            String lat = location.getString("latitude");
            String lng = location.getString("longitude");
            float radius = (float) location.getDouble("radius");
            String uuid = location.getString("uuid");

            // The uuid becomes the request id, which the receiver appends to the region URL. Each
            // geofence never expires and fires on both enter and exit.
            mGeofenceList.add(new Geofence.Builder()
                    .setRequestId(uuid)
                    .setCircularRegion(
                            Double.parseDouble(lat),
                            Double.parseDouble(lng),
                            radius
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
            promise.resolve("true");
        } catch(Exception ex) {
            Log.d(TAG, "failed to parse object for setLocation: ", ex);
            promise.reject(ex);
        }
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    @ReactMethod
    public void startMonitoringForRegions(final Promise promise) {
        if (!this.mGoogleApiClient.isConnected()) {
            Log.e(TAG, "google client api not connected");
            promise.reject("", "google client api not connected");
        } else {
            try {
                // Registration is asynchronous; the promise settles when it completes.
                this.mGeofencingClient.addGeofences(getGeofencingRequest(),
                        getGeofencePendingIntent()
                ).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "started monitoring for geofence");
                            promise.resolve("true");
                        } else {
                            Log.e(TAG, "Exception geofencing api " + task.getException());
                            promise.reject("", "Exception geofencing api " + task.getException().getMessage());
                        }
                    }
                });
            } catch (SecurityException securityException) {
                Log.e(TAG, "Security exception inside geofencing api " + securityException);
                promise.reject("", "Security exception inside geofencing api " + securityException.getMessage());
            } catch (Exception ex) {
                Log.e(TAG, "Exception geofencing api " + ex);
                promise.reject("", "Exception geofencing api " + ex.getMessage());
            }
        }
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (this.mGeofencePendingIntent != null) {
            return this.mGeofencePendingIntent;
        }
        Intent intent = new Intent(getCurrentActivity().getApplicationContext(), GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        return PendingIntent.getBroadcast(getCurrentActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onResult(Status status) {
        // Only logs the status.
        Log.d(TAG, "results is: " + status);
    }

    @Override
    public String getName() {
        // JS reaches this module under the name Geofence.
        return "Geofence";
    }
}
