/*
 * Lets React Native JavaScript ask for Android runtime permissions. grantPermissions turns short
 * JS names such as "CAMERA" into platform permission strings through getConstants, asks the
 * current ReactActivity for only the ones not yet held, and the answer arrives in
 * onRequestPermissionsResult. The pending JS callback is kept in a field between request and
 * answer, so one request should finish before the next starts. The callback receives two
 * comma-joined strings: permission names and their grant codes.
 */
package com.seldedex.bbpermissions;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BbPermissions extends ReactContextBaseJavaModule implements PermissionListener {
    /**
     * Holds the JS callback of the latest grantPermissions until it is invoked, then becomes null
     * because a bridge callback may be invoked only once. A second grantPermissions before the
     * answer replaces it, and the first caller is never called back.
     */
    private Callback appCallback;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, so answers to the
     * activity's other permission requests are left to other listeners.
     */
    private final int PERMISSIONS_REQUEST = 123;

    private static final String READ_CALENDAR = "READ_CALENDAR";
    private static final String WRITE_CALENDAR = "WRITE_CALENDAR";
    private static final String CAMERA = "CAMERA";
    private static final String READ_CONTACTS = "READ_CONTACTS";
    private static final String WRITE_CONTACTS = "WRITE_CONTACTS";
    private static final String GET_ACCOUNTS = "GET_ACCOUNTS";
    private static final String ACCESS_FINE_LOCATION = "ACCESS_FINE_LOCATION";
    private static final String ACCESS_COARSE_LOCATION = "ACCESS_COARSE_LOCATION";
    private static final String ADD_VOICEMAIL = "ADD_VOICEMAIL";
    private static final String USE_SIP = "USE_SIP";
    private static final String PROCESS_OUTGOING_CALLS = "PROCESS_OUTGOING_CALLS";
    private static final String READ_PHONE_STATE = "READ_PHONE_STATE";
    private static final String CALL_PHONE = "CALL_PHONE";
    private static final String READ_CALL_LOG = "READ_CALL_LOG";
    private static final String WRITE_CALL_LOG = "WRITE_CALL_LOG";
    private static final String BODY_SENSORS = "BODY_SENSORS";
    private static final String SEND_SMS = "SEND_SMS";
    private static final String RECEIVE_SMS = "RECEIVE_SMS";
    private static final String RECEIVE_WAP_PUSH = "RECEIVE_WAP_PUSH";
    private static final String RECEIVE_MMS = "RECEIVE_MMS";
    private static final String READ_SMS = "READ_SMS";
    private static final String WRITE_EXTERNAL_STORAGE = "WRITE_EXTERNAL_STORAGE";
    private static final String READ_EXTERNAL_STORAGE = "READ_EXTERNAL_STORAGE";
    private static final String RECORD_AUDIO = "RECORD_AUDIO";
    public BbPermissions(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void grantPermissions(ReadableArray permissionsToRequest, Callback appCallback ) {
        this.appCallback = appCallback;
        // One slot per JS name, in the same order, so index j in both refers to the same
        // permission.
        String[] requiredPermissions = new String[permissionsToRequest.size()];
        Map<String, Object> constants = getConstants();
        for(int j = 0; j < permissionsToRequest.size(); j++){
            // The JS names must match keys of getConstants(), for example "CAMERA" maps to
            // android.Manifest.permission.CAMERA; an unknown name is asked as it is, and denied.
            String name = permissionsToRequest.getString(j);
            Object permission = constants.get(name);
            requiredPermissions[j] = permission != null ? (String) permission : name;
        }
        List<String> missingPerms = new ArrayList<>();
        // Only permissions the app does not already hold are asked for.
        for(int i = 0; i < requiredPermissions.length; i++){
            if (ContextCompat.checkSelfPermission(getReactApplicationContext(), requiredPermissions[i] ) != PackageManager.PERMISSION_GRANTED) {
                missingPerms.add(requiredPermissions[i]);
            }
        }

        if(missingPerms.size() > 0){
            String[] permsToRequest = missingPerms.toArray(new String[missingPerms.size()]);
            // The current activity must be a ReactActivity, or the cast throws; its
            // requestPermissions reports back to this listener.
            ReactActivity activity = (ReactActivity) getCurrentActivity();
            if(activity != null){
                activity.requestPermissions( permsToRequest, PERMISSIONS_REQUEST, this);
            }else{
                // With no activity to ask from, the missing permissions are answered as denied.
                int[] denied = new int[permsToRequest.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                // Calling the listener directly keeps a single reply path, so JS gets "-1",
                // PERMISSION_DENIED, for each permission.
                onRequestPermissionsResult(PERMISSIONS_REQUEST, permsToRequest, denied);
            }
        }else{
            // Nothing is missing, so JS is answered at once. This path reports the JS names as
            // given, while the request path reports full platform names and only the missing ones.
            // Example: ["CAMERA","RECORD_AUDIO"] with both held gives ("CAMERA,RECORD_AUDIO",
            // "0,0"); with only CAMERA held the answer is ("android.permission.RECORD_AUDIO", "0"
            // or "-1"). An empty array gives ("", "").
            if( this.appCallback != null){
                String[] askedPerms = new String[ permissionsToRequest.size()];
                String[] derivedResults = new String[ permissionsToRequest.size() ];
                for( int i = 0; i < permissionsToRequest.size(); i++){
                    askedPerms[i] = permissionsToRequest.getString(i);
                    // "0" is PackageManager.PERMISSION_GRANTED, matching what the request path
                    // reports for a granted permission.
                    derivedResults[i] = "0";
                }

                String permissionsString = TextUtils.join(",", askedPerms );
                String resultsString = TextUtils.join(",", derivedResults );

                this.appCallback.invoke( permissionsString, resultsString );
                this.appCallback = null;
            }
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // - if false activity may get more handlers
        if( requestCode != PERMISSIONS_REQUEST ){ return false; }

        // Grant codes become decimal strings, 0 for granted and -1 for denied, in the order the
        // activity returns them.
        String[] stringResultArray = new String [ grantResults.length ];
        for(int i = 0; i < grantResults.length; i++){
            stringResultArray[i] = "" + grantResults[i];
        }

        // With no pending callback the result is consumed without a reply.
        if( this.appCallback != null){
            String permissionsString = TextUtils.join(",", permissions );
            String resultsString = TextUtils.join(",", stringResultArray );

            this.appCallback.invoke( permissionsString, resultsString );
            this.appCallback = null;
        }

        // - return true, we're done
        return true;
    }

    @Override
    public Map<String, Object> getConstants() {
        // A fresh map on every call; React Native exports it to JS as module constants, and
        // grantPermissions uses it as the name lookup table.
        final Map<String, Object> constants = new HashMap<>();

        constants.put( READ_CALENDAR, android.Manifest.permission.READ_CALENDAR );
        constants.put( WRITE_CALENDAR, android.Manifest.permission.WRITE_CALENDAR );
        constants.put( CAMERA, android.Manifest.permission.CAMERA );
        constants.put( READ_CONTACTS, android.Manifest.permission.READ_CONTACTS );
        constants.put( WRITE_CONTACTS, android.Manifest.permission.WRITE_CONTACTS );
        constants.put( GET_ACCOUNTS, android.Manifest.permission.GET_ACCOUNTS );
        constants.put( ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION );
        constants.put( ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION );
        constants.put( RECORD_AUDIO, android.Manifest.permission.RECORD_AUDIO );
        constants.put( READ_PHONE_STATE, android.Manifest.permission.READ_PHONE_STATE );
        constants.put( CALL_PHONE, android.Manifest.permission.CALL_PHONE );
        constants.put( READ_CALL_LOG, android.Manifest.permission.READ_CALL_LOG );
        constants.put( WRITE_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG );
        constants.put( ADD_VOICEMAIL, android.Manifest.permission.ADD_VOICEMAIL );
        constants.put( USE_SIP, android.Manifest.permission.USE_SIP );
        constants.put( PROCESS_OUTGOING_CALLS, android.Manifest.permission.PROCESS_OUTGOING_CALLS );
        constants.put( BODY_SENSORS, android.Manifest.permission.BODY_SENSORS );
        constants.put( SEND_SMS, android.Manifest.permission.SEND_SMS );
        constants.put( RECEIVE_SMS, android.Manifest.permission.RECEIVE_SMS );
        constants.put( READ_SMS, android.Manifest.permission.READ_SMS );
        constants.put( RECEIVE_WAP_PUSH, android.Manifest.permission.RECEIVE_WAP_PUSH );
        constants.put( RECEIVE_MMS, android.Manifest.permission.RECEIVE_MMS );
        constants.put( READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE );
        constants.put( WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE );
        return constants;
    }
    @Override
    public String getName() {
        // The name JS uses to find this module among the native modules.
        return "BbPermissions";
    }
}
