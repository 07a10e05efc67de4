/*
 * Lets JS read and clear the badge count kept by NotificationBadge, which GcmReceiver raises for
 * messages with a uuid when badges are enabled.
 */
package com.seldedex.gcm;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native module "PushNotifications": the app badge count of received messages.
 */
public class PushNotificationsModule extends ReactContextBaseJavaModule {
    public PushNotificationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PushNotifications";
    }

    @ReactMethod
    public void getBadgeCount(Promise promise) {
        // This method never calls reject; the count goes straight to resolve.
        promise.resolve(NotificationBadge.getBadgeCount(getReactApplicationContext()));
    }

    @ReactMethod
    public void resetBadgeCount() {
        // JS gets no result back, so it cannot tell when the reset is done.
        NotificationBadge.resetBadgeCount(getReactApplicationContext());
    }
}
