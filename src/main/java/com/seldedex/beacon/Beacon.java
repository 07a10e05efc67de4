/*
 * Monitors beacon regions with the AltBeacon library for React Native JavaScript and reports
 * region events back. The constructor configures the application's BeaconManager and binds to its
 * service; once the service connects, onBeaconServiceConnect installs a notifier for enter, exit
 * and state events. JS registers one-shot callbacks per event name, which the notifier uses up,
 * and sets the URL parts BeaconApi reads from static fields when an entered region is looked up.
 * Lifecycle callbacks for every activity of the application keep the manager bound and switch it
 * between foreground and background scanning.
 */
package com.seldedex.beacon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class Beacon
        extends ReactContextBaseJavaModule
        implements Application.ActivityLifecycleCallbacks, BeaconConsumer {

    private static final String TAG = "BBDAndroidBeacon";

    // The iBeacon advertisement layout, described in resetBeaconManager
    static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * Obtained with getInstanceForApplication, so it is the one manager for the whole application.
     */
    private BeaconManager iBeaconManager;

    /**
     * Callbacks are grouped by event name: "enteredRegion", "exitedRegion" or
     * "determinedRegionState". A bridge callback may be invoked only once, so an event's callbacks
     * are removed when they are invoked, and JS adds them again for the next event.
     */
    private Map<String, List<Callback>> callbacks = new HashMap<>();

    public Beacon(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering on the Application means lifecycle events of every activity in the app reach
        // this module.
        Application app = (Application) reactContext.getApplicationContext();
        app.registerActivityLifecycleCallbacks(this);

        iBeaconManager = BeaconManager.getInstanceForApplication(reactContext.getApplicationContext());
        resetBeaconManager();
        iBeaconManager.bind(this);
        iBeaconManager.setBackgroundMode(false);
    }

    private void resetBeaconManager() {
        // A consumer bound by BeaconBroadcastReceiver, if any, is released here, before the
        // constructor binds this module.
        BeaconConsumer bootConsumer = BeaconBroadcastReceiver.getConsumer();
        if (bootConsumer != null) {
            iBeaconManager.unbind(bootConsumer);
        }

        // Scan timings in milliseconds; the parser layout matches iBeacon advertisements
        iBeaconManager.setForegroundScanPeriod(1200);
        // One foreground cycle is 1200 ms scanning plus 2300 ms idle, 3.5 s in all; in background
        // mode it is 10 s plus 60 s, 70 s in all.
        iBeaconManager.setForegroundBetweenScanPeriod(2300);
        iBeaconManager.setBackgroundScanPeriod(10000);
        iBeaconManager.setBackgroundBetweenScanPeriod(60000);
        iBeaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(IBEACON_LAYOUT));
        iBeaconManager.setBackgroundMode(false);
    }

    @ReactMethod
    public synchronized void addCallback(Callback callback, String event) {
        if (callbacks.containsKey(event)) {
            List<Callback> eventCallbacks = callbacks.get(event);
            eventCallbacks.add(callback);
        } else {
            List<Callback> eventCallbacks = new ArrayList<>();
            eventCallbacks.add(callback);

            callbacks.put(event, eventCallbacks);
        }
    }

    /**
     * Events with no registered callback are dropped without notice. The bridge uses up a map it
     * is given, so each callback gets its own copy.
     */
    private synchronized void invokeCallbacks(String event, WritableNativeMap map) {
        if (callbacks.containsKey(event)) {
            // remove hands back the whole list, so each callback for the event fires once, in the
            // order it was added.
            for (Callback callback : callbacks.remove(event)) {
                Log.d(TAG, "Invoking callback for event: " + event);
                WritableNativeMap copy = new WritableNativeMap();
                copy.merge(map);
                callback.invoke(copy);
            }
        }
    }

    @Override
    public String getName() {
        return "Beacon";
    }

    @ReactMethod
    public void startMonitoringForRegion(ReadableMap regionJsonObj) {
        Log.d(TAG, "startMonitoringForRegion:" + regionJsonObj);
        // When availability cannot be confirmed the call only logs and returns; JS receives no
        // error.
        if (!hasBluetoothAvailability()){
            Log.d(TAG, "Bluetooth LE not available or no permissions on this device");
            return;
        }

        try {
            Identifier uuid = Identifier.parse(regionJsonObj.getString("device_uuid"));
            String majorValue;
            if( regionJsonObj.hasKey("major")) {
                majorValue = regionJsonObj.getString("major");
            }else{
                majorValue = null;
            }

            String minorValue;
            if( regionJsonObj.hasKey("minor")){
                minorValue = regionJsonObj.getString("minor");
            }else{
                minorValue = null;
            }

            // A missing major or minor stays null, which in an AltBeacon Region matches any value,
            // so {device_uuid: U} alone covers every beacon with identifier U.
            Identifier major = majorValue != null ? Identifier.parse(majorValue) : null;
            Identifier minor = minorValue != null ? Identifier.parse(minorValue) : null;
            String identifier = regionJsonObj.getString("uuid");

            Region region = new Region(identifier, uuid, major, minor);
            Log.d(TAG, "Beginning to monitor region: " + region);
            iBeaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot start monitoring region " + regionJsonObj.getString("uuid"), e);
        }
    }

    private boolean hasBluetoothAvailability() {
        // Any exception from checkAvailability counts as unavailable.
        try {
            return iBeaconManager.checkAvailability();
        } catch(Exception e) {
            return false;
        }
    }

    @ReactMethod
    public void stopMonitoringAllRegions() {
        Log.d(TAG, "stopMonitoringALlRegions");
        for (Region region : iBeaconManager.getMonitoredRegions()) {
            // A failure to stop one region is logged and the loop goes on with the rest.
            try {
                iBeaconManager.stopMonitoringBeaconsInRegion(region);
                Log.d(TAG, "Stopped monitoring region: " + region);
            } catch (RemoteException e) {
                Log.e(TAG, "Cannot stop monitoring region: " + region.getUniqueId(), e);
            }
        }
    }

    /**
     * These setters write BeaconApi's static fields, which it reads when building a request;
     * without a prefix, an entered region yields no message.
     */
    @ReactMethod
    public void setUrlPrefix(String prefix) {
        BeaconApi.urlPrefix = prefix;
    }

    @ReactMethod
    public void setUrlSuffix(String suffix) { BeaconApi.urlSuffix = suffix; }

    @ReactMethod
    public void setVersionUrl(String versionUrl) { BeaconApi.versionUrl = versionUrl; }

    @ReactMethod
    public void setDeviceId(String uuid) { BeaconApi.uuid = uuid; }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "[BEACON LIFECYCLE EVENT] Start");
        // Each start binds again and returns to foreground timings.
        iBeaconManager.bind(this);
        iBeaconManager.setBackgroundMode(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "[BEACON LIFECYCLE EVENT] Resume");
        if (!iBeaconManager.isBound(this)) {
            iBeaconManager.bind(this);
        }
        iBeaconManager.setBackgroundMode(false);
    }

    /**
     * Pause keeps the binding and switches to the slower background timings, so monitoring
     * continues while the app is not in front.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "[BEACON LIFECYCLE EVENT] Pause");
        if (!iBeaconManager.isBound(this)) {
            iBeaconManager.bind(this);
        }
        iBeaconManager.setBackgroundMode(true);
    }

    /**
     * Stop only makes sure the binding exists, leaving the background mode set on pause.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "[BEACON LIFECYCLE EVENT] Stop");
        if (!iBeaconManager.isBound(this)) {
            iBeaconManager.bind(this);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "[BEACON LIFECYCLE EVENT] Destroy");
        if (iBeaconManager.isBound(this)) {
            try {
                iBeaconManager.unbind(this);
            } catch (IllegalArgumentException e) {
                // - ignored
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        Log.d(TAG, "onBeaconServiceConnect");
        iBeaconManager.setMonitorNotifier(new MonitorNotifier() {

            // Pre-incremented, so the first id is 1 and each message gets a new id, so
            // notifications pile up instead of replacing each other.
            private int notificationId = 0;

            // On Lollipop and later, looks for a process at foreground importance whose package
            // list holds this app's package; on older releases it compares the package of the top
            // activity of the most recent task. Anything else counts as background.
            private boolean isForeground(){
                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for(String activeProcess : appProcess.pkgList){
                                if( activeProcess.equals( getApplicationContext().getPackageName()) ){
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1);
                    ComponentName componentInfo = taskInfo.get(0).topActivity;
                    if( componentInfo.getPackageName().equals(getApplicationContext().getPackageName())){
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void didEnterRegion(Region region) {
                Log.d(TAG, "Entered region: " + region);

                String apiResponse = BeaconApi.getBeaconInfo(region.getUniqueId());
                Log.d(TAG, "API Response: " + apiResponse);
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(apiResponse).getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject jsonObj = array.get(i).getAsJsonObject();

                    String title = jsonObj.get("title").getAsString();
                    String messageUuid = jsonObj.get("uuid").getAsString();

                    if( isForeground() ) {
                        Log.d(TAG, "In Foreground");
                        // App is in foreground
                        WritableNativeMap map = new WritableNativeMap();
                        map.putString("title", title);
                        map.putString("message_uuid", messageUuid);

                        // A message goes to every "enteredRegion" callback as {title,
                        // message_uuid}; the next one finds them used until JS adds them again.
                        Beacon.this.invokeCallbacks("enteredRegion", map);
                    }else{
                        Log.d(TAG, "Not in Foreground");
                        // App is not in the foreground
                        // - Setup the vars needed to draw our notification
                        int icon = getApplicationContext().getResources().getIdentifier( "ic_launcher", "mipmap", getApplicationContext().getPackageName() );
                        int stringId = getApplicationContext().getApplicationInfo().labelRes;

                        // - Build and show the notification
                        NotificationCompat.Builder builder =
                                new NotificationCompat.Builder( getApplicationContext() )
                                        .setAutoCancel(true)
                                        .setDefaults( Notification.DEFAULT_ALL )
                                        .setTicker(title)
                                        .setContentTitle( getApplicationContext().getString(stringId) )
                                        .setContentText(title)
                                        .setSmallIcon(icon)
                                        .setContentIntent( buildPendingIntentForMessage( messageUuid, title) );

                        // Auto-cancel removes the notification when tapped, and DEFAULT_ALL uses
                        // the default sound, vibration and lights.
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE );
                        notificationManager.notify( ++notificationId, builder.build() );
                    }
                }
            }

            // Builds an explicit intent for the app's launcher activity, carrying "message_uuid"
            // and "message" extras for the tapped message.
            private PendingIntent buildPendingIntentForMessage( String messageUuid, String messageTitle ){
                Context packageContext = getApplicationContext();
                final Intent openUpApp = new Intent();

                Intent launchIntent = packageContext.getPackageManager().getLaunchIntentForPackage(packageContext.getPackageName());
                String launchActivity = launchIntent.getComponent().getClassName();
                openUpApp.setClassName( packageContext, launchActivity);

                openUpApp.setPackage( packageContext.getPackageName() );
                openUpApp.putExtra("message_uuid", messageUuid);
                openUpApp.putExtra("message", messageTitle);
                openUpApp.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed to start an activity from the application context; SINGLE_TOP
                // hands the intent to an existing top instance instead of creating another.
                openUpApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );

                // FLAG_ONE_SHOT lets this PendingIntent be used only once.
                // The message id as request code gives each message its own PendingIntent and
                // extras.
                return PendingIntent.getActivity(packageContext, messageUuid.hashCode(), openUpApp, PendingIntent.FLAG_ONE_SHOT );
            }

            @Override
            public void didExitRegion(Region region) {

                Log.d(TAG, "Exited region: " + region);

                WritableNativeMap map = new WritableNativeMap();
                map.putString("identifier", region.getUniqueId());

                Beacon.this.invokeCallbacks("exitedRegion", map);
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                Log.d(TAG, "didDetermineStateForRegion: " + region);


                WritableNativeMap map = new WritableNativeMap();
                map.putString("identifier", region.getUniqueId());
                map.putString("regionState", "inside");

                if( state == INSIDE ){
                    Log.d(TAG, "Inside region: " + region.getUniqueId());
                    map.putString("regionState", "inside");
                } else if( state == OUTSIDE ){
                    Log.d(TAG, "Outside region: " + region.getUniqueId());
                    map.putString("regionState", "outside");
                } else {
                    //TODO: Do we need to handle the state for unknown regions?
                    Log.d(TAG, "Unknown region state: " + state + " for region: " + region.getUniqueId());
                }
                Beacon.this.invokeCallbacks("determinedRegionState", map);
            }
        });
    }

    @Override
    public Context getApplicationContext() {
        return getReactApplicationContext();
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        Log.d(TAG, "unbindService");
        // Unbind from the same context the service was bound with
        getReactApplicationContext().unbindService(connection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
        Log.d(TAG, "bindService");
        // Returns Context.bindService's result, true when the connection is being set up.
        return getReactApplicationContext().bindService(intent, connection, mode);
    }
}
