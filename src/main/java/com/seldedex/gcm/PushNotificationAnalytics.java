/*
 * Buffers received-message ids in private shared preferences and later reports each one as a
 * ReceiveMessage analytics event. saveReceiveMessageEvent adds an id to the stored set.
 * sendReceivedMessage turns every stored id into an event through recordReceivedMessage, submits
 * the events and clears the set. Ids stay buffered while the analytics manager is unavailable, and
 * a duplicate id is stored only once.
 */
package com.seldedex.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.seldedex.analytics.AWSAnalytics;

import java.util.HashSet;
import java.util.Set;

public class PushNotificationAnalytics {
    private static final String TAG = "PushAnalytics";

    private static final String PREFERENCE_NAME = "PushNotificationAnalytics";
    private static final String RECEIVE_MESSAGE_EVENT_NAME = "ReceiveMessage";
    private static final String RECEIVE_MESSAGES_KEY = "ReceiveMessages";

    static void saveReceiveMessageEvent(String uuid, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A copy is edited because the stored set must not be changed in place.
        Set<String> set = new HashSet<>(prefs.getStringSet(RECEIVE_MESSAGES_KEY, new HashSet<String>()));
        set.add(uuid);
        prefs.edit().putStringSet(RECEIVE_MESSAGES_KEY, set).apply();
    }

    @SuppressLint("ApplySharedPref")
    public static void sendReceivedMessage(Context context) {
        MobileAnalyticsManager analytics = AWSAnalytics.getAnalytics();
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A null default means nothing was saved since the last send, so no events are built or
        // submitted.
        Set<String> set = prefs.getStringSet(RECEIVE_MESSAGES_KEY, null);

        if (analytics != null && set != null) {
            for (String id : set) {
                recordReceivedMessage(analytics, id);
            }

            analytics.getEventClient().submitEvents();

            // commit writes synchronously, which is why the lint warning is suppressed, so the ids
            // are cleared on disk before the method returns.
            prefs.edit().remove(RECEIVE_MESSAGES_KEY).commit();

            Log.d(TAG, " submitted aws events");
        }
    }

    static void recordReceivedMessage(MobileAnalyticsManager analytics, String uuid) {
        AnalyticsEvent event = analytics.getEventClient().createEvent(RECEIVE_MESSAGE_EVENT_NAME);
        // Each event carries the id under the UUID attribute; submission happens afterwards in
        // sendReceivedMessage.
        event.addAttribute("UUID", uuid);

        analytics.getEventClient().recordEvent(event);
    }
}
