/*
 * Stand-in for Raygun's crash-reporting client (not served): init() only logs that reporting
 * started; nothing is sent to Raygun.
 */
package com.mindscapehq.android.raygun4android;

import android.content.Context;
import android.util.Log;

public class RaygunClient {
  private static final String TAG = "RaygunClient";

  public static void init(Context context) {
    Log.i(TAG, "Crash reporting started for " + context.getPackageName());
  }
}
