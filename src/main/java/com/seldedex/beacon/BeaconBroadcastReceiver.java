/*
 * Wires the shared BeaconManager to a consumer when a boot broadcast arrives. Binding the consumer
 * makes the manager connect its service and then call onBeaconServiceConnect. That callback moves
 * the region lookup to a pool thread. There monitorRegions parses the API answer and starts
 * monitoring one Region per array element. The consumer is kept in a static field so that other
 * code can reach it later through getConsumer.
 */
package com.seldedex.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

/**
 * After boot, binds a consumer to the shared BeaconManager that monitors the regions the beacon
 * API lists: a JSON array of objects with "device_uuid", "uuid" and optional "major" and "minor",
 * as Beacon.startMonitoringForRegion takes them. Any other answer gives no regions.
 */
public class BeaconBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BBDBeaconReceiver";

    /**
     * Shared by every receiver instance and replaced on each boot broadcast.
     */
    private static BeaconConsumer consumer;

    /**
     * The consumer bound at boot, or null.
     */
    public static BeaconConsumer getConsumer() {
        return consumer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action is ignored, so nothing is bound except after boot.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final BeaconManager beaconManager = BeaconManager.getInstanceForApplication(appContext);
        // The iBeacon layout is added so that the manager can decode iBeacon advertisements for
        // the regions below.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(Beacon.IBEACON_LAYOUT));
        // The consumer forwards binding to the application context, which outlives this receiver's
        // short onReceive.
        consumer = new BeaconConsumer() {
            @Override
            public void onBeaconServiceConnect() {
                // The beacon API is asked off the main thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        monitorRegions(beaconManager);
                    }
                });
            }

            @Override
            public Context getApplicationContext() {
                return appContext;
            }

            @Override
            public void unbindService(ServiceConnection connection) {
                appContext.unbindService(connection);
            }

            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
                return appContext.bindService(intent, connection, mode);
            }
        };
        // Binding is what later triggers onBeaconServiceConnect; monitoring cannot start before
        // that.
        beaconManager.bind(consumer);
    }

    private static void monitorRegions(BeaconManager beaconManager) {
        JsonElement regions;
        try {
            // Any runtime failure, whether from the API call or from parsing, is logged and ends
            // the attempt with no regions monitored.
            regions = new JsonParser().parse(BeaconApi.getBeaconsForMonitoring());
        } catch (RuntimeException e) {
            Log.e(TAG, "No regions to monitor", e);
            return;
        }
        if (!regions.isJsonArray()) {
            return;
        }
        // Each element becomes a Region named by "uuid", with "device_uuid" as its first
        // identifier. A missing "major" or "minor" stays null, which the region treats as matching
        // any value.
        for (JsonElement element : regions.getAsJsonArray()) {
            JsonObject region = element.getAsJsonObject();
            try {
                beaconManager.startMonitoringBeaconsInRegion(new Region(
                        region.get("uuid").getAsString(),
                        Identifier.parse(region.get("device_uuid").getAsString()),
                        region.has("major") ? Identifier.parse(region.get("major").getAsString()) : null,
                        region.has("minor") ? Identifier.parse(region.get("minor").getAsString()) : null));
            } catch (RemoteException e) {
                // A failure for one region is logged, and the loop goes on with the next.
                Log.e(TAG, "Cannot start monitoring region " + region, e);
            }
        }
    }
}
