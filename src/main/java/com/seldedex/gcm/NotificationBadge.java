/*
 * Keeps a launcher badge count equal to the number of distinct message ids stored in private
 * shared preferences. incrementBadgeCount adds an id and pushes the new size to ShortcutBadger,
 * resetBadgeCount clears both the stored set and the badge, and getBadgeCount reads the stored
 * size without touching the badge.
 */
package com.seldedex.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationBadge {
    private static final String PREFERENCE_NAME = "PushNotificationBadge";
    private static final String NEW_MESSAGES_KEY = "NewMessages";

    static int incrementBadgeCount(Context context, String messageId) {
        // Without badge support the id is not recorded and 0 is returned.
        if (!ShortcutBadger.isBadgeCounterSupported(context)) {
            return 0;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A copy is edited because the set returned by getStringSet must not be modified in place.
        Set<String> set = new HashSet<String>(prefs.getStringSet(NEW_MESSAGES_KEY, new HashSet<String>()));
        // Caps the set at 100 ids: at 100 a new id first evicts one arbitrary id in HashSet order,
        // so the size stays 100, while a repeated id never evicts.
        if (set.size() > 99 && !set.contains(messageId)) {
            set.remove(set.iterator().next());
        }
        set.add(messageId);
        prefs.edit().putStringSet(NEW_MESSAGES_KEY, set).apply();

        ShortcutBadger.applyCount(context, set.size());

        return set.size();
    }

    static void resetBadgeCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        prefs.edit().remove(NEW_MESSAGES_KEY).apply();
        ShortcutBadger.applyCount(context, 0);
    }

    static int getBadgeCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return prefs.getStringSet(NEW_MESSAGES_KEY, new HashSet<String>()).size();
    }
}
