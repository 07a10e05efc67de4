/*
 * Receives geofence transition broadcasts and reports each enter or exit to the region API.
 * onReceive logs any error code; otherwise it keeps the broadcast alive with goAsync.
 * getGeofenceTransitionDetails then turns the transition into a label and starts one HttpPut per
 * triggering geofence, with a timestamp body. Each PUT targets the stored region URL followed by
 * the geofence's request id. A finish task queued on the same serial executor ends the broadcast
 * after those PUTs.
 */
package com.seldedex.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.seldedex.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTransitionsIntentService extends BroadcastReceiver {

    protected static final String TAG = "GeofenceTransistionService";

    /**
     * Gets transition details and returns them as a formatted string.
     *
     * @param context               The app context.
     * @param geofenceTransition    The ID of the geofence transition.
     * @param triggeringGeofences   The geofence(s) triggered.
     * @return                      The transition details formatted as String.
     */
    private String getGeofenceTransitionDetails(
            Context context, int geofenceTransition, List<Geofence> triggeringGeofences) {

        // The label decides which timestamp field the body carries: last_entry for enter,
        // last_exit for exit.
        String geofenceTransitionString = getTransitionString(geofenceTransition, context);

        // Report the transition time of each triggered geofence to the region API.
        for (Geofence geofence : triggeringGeofences) {
            JSONObject requestObj = new JSONObject();
            // The Z pattern appends an offset such as +0200 and formats in the device's default
            // time zone, so the value is local time with its offset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            String utc = sdf.format(new Date());


            try {
                if (geofenceTransitionString == "enter") {
                    requestObj.put("last_entry", utc);
                } else if (geofenceTransitionString == "exit") {
                    requestObj.put("last_exit", utc);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Each geofence gets its own task and body. The base URL and the request id are passed
            // as two parameters, which HttpPut concatenates.
            HttpPut task = new HttpPut(requestObj);
            task.execute(MainApplication.getRegionUrl(), geofence.getRequestId());
        }

        return geofenceTransitionString;
    }

    /**
     * Maps the transition code to the label used for the body. Only enter and exit get distinct
     * labels; every other code gives "default".
     */
    private String getTransitionString(int geofenceTransition, Context context) {
        String geofenceTransitionString;

        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                Log.d(TAG, "ENTERED GEOFENCE");
                geofenceTransitionString = "enter";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                Log.d(TAG, "EXIT GEOFENCE");
                geofenceTransitionString = "exit";
                break;
            default:
                Log.d(TAG, "DEFAULT -- No transistion set");
                geofenceTransitionString = "default";
                break;
        }

        return geofenceTransitionString;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the event that the geofencing service packed into the broadcast intent.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An error event is logged and the broadcast ends normally, with no request sent.
        if (geofencingEvent.hasError()) {
            switch(geofencingEvent.getErrorCode()) {
                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                    Log.e(TAG, "Geofence not available");
                    break;
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                    Log.e(TAG, "Too many geofences");
                    break;
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    Log.e(TAG, "Too many geofences");
                    break;
                default:
                    Log.e(TAG, "error unkown");

            }
        } else {
            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                // The broadcast stays open until the PUTs are done: they run in turn on AsyncTask's
                // serial executor, and the finish queued after them runs last.
                final PendingResult pendingResult = goAsync();
                // This call starts the PUTs before the finish task is queued, which is what lets
                // that task run after them.
                Log.d(TAG, getGeofenceTransitionDetails(
                        context,
                        geofenceTransition,
                        geofencingEvent.getTriggeringGeofences()));
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        pendingResult.finish();
                    }
                });
            } else {
                // Log the error.
                Log.e(TAG, "error in handle intent");
            }
        }
    }
}
