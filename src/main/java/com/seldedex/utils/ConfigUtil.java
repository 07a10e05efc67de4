package com.seldedex.utils;

import android.util.Log;

/**
 * Reads build settings by name from the app's BuildConfig class.
 */
public class ConfigUtil {
  private static final String TAG = "BBDConfigUtil";

  /**
   * Returns the static field key of packageName.BuildConfig, or null when there is none.
   */
  public static Object getBuildConfigValue(String packageName, String key) {
    try {
      // get(null) reads a static field. A missing class or field, or a field that is not public,
      // logs and returns null.
      return Class.forName(packageName + ".BuildConfig").getField(key).get(null);
    } catch (ReflectiveOperationException e) {
      Log.e(TAG, "No BuildConfig value " + key, e);
      return null;
    }
  }
}
