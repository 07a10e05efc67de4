/*
 * Starts Raygun crash reporting for the whole app by initialising its client with the Application.
 */
package com.seldedex.utils;

import android.app.Application;

import com.mindscapehq.android.raygun4android.RaygunClient;

/**
 * Crash reporting through Raygun.
 */
public class RaygunUtils {
  public static void configure(Application application) {
    RaygunClient.init(application);
  }
}
