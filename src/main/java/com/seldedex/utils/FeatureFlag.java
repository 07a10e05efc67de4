/*
 * Reads on/off switches from boolean resources, looked up by name in the app's own package.
 */
package com.seldedex.utils;

import android.content.Context;
import android.content.res.Resources;

public class FeatureFlag {
  public static boolean isRichPushNotificationsEnabled(Context context) {
    return getBooleanResource(context, "rich_push_notifications_enabled");
  }

  public static boolean isAppBadgesEnabled(Context context) {
    return getBooleanResource(context, "app_badges_enabled");
  }

  private static boolean getBooleanResource(Context context, String name) {
    Resources resources = context.getResources();
    // getIdentifier returns 0 for an unknown name, and getBoolean then throws
    // Resources.NotFoundException instead of returning false.
    int identifier = resources.getIdentifier(name, "bool", context.getPackageName());
    return resources.getBoolean(identifier);
  }
}
