package com.seldedex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.seldedex.utils.FeatureFlag;

/**
 * Receives push messages: a message with a "uuid" is queued for received-message analytics and
 * counted on the app badge, and every message goes to JS while the React context is up.
 */
public class GcmReceiver extends BroadcastReceiver {
    private static final String MESSAGE_ID_KEY = "uuid";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String messageId = extras.getString(MESSAGE_ID_KEY);
        // A message without "uuid" skips analytics and the badge but still reaches JS.
        if (messageId != null) {
            PushNotificationAnalytics.saveReceiveMessageEvent(messageId, context);
            if (FeatureFlag.isAppBadgesEnabled(context)) {
                // The badge counts only messages received while the feature flag is on.
                NotificationBadge.incrementBadgeCount(context, messageId);
            }
        }

        // A message that wakes the app does not start React; it only reaches a running context.
        ReactNativeHost host = ((ReactApplication) context.getApplicationContext()).getReactNativeHost();
        // Checking hasInstance first avoids getReactInstanceManager creating a manager.
        ReactContext reactContext =
                host.hasInstance() ? host.getReactInstanceManager().getCurrentReactContext() : null;
        // The current context is null while React is still loading, and the message is then not
        // delivered.
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("remoteNotificationReceived", SafeArguments.fromBundle(extras));
        }
    }
}
