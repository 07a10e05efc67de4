/*
 * Stand-in for Google Play services' GeofencingEvent: reads a transition from the intent that
 * Play services sends to the geofences' PendingIntent. Here that intent carries these extras:
 * EXTRA_TRANSITION (int), EXTRA_ERROR_CODE (int, absent or -1 for none) and
 * EXTRA_REQUEST_IDS (string list of the triggering geofences' request ids).
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
  public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
  public static final String EXTRA_ERROR_CODE = "gms_error_code";
  public static final String EXTRA_REQUEST_IDS = "com.google.android.location.intent.extra.geofence_list";

  private final Intent mIntent;

  private GeofencingEvent(Intent intent) {
    mIntent = intent;
  }

  public static GeofencingEvent fromIntent(Intent intent) {
    return new GeofencingEvent(intent);
  }

  public boolean hasError() {
    return getErrorCode() != -1;
  }

  public int getErrorCode() {
    return mIntent.getIntExtra(EXTRA_ERROR_CODE, -1);
  }

  public int getGeofenceTransition() {
    return mIntent.getIntExtra(EXTRA_TRANSITION, -1);
  }

  public List<Geofence> getTriggeringGeofences() {
    List<Geofence> geofences = new ArrayList<>();
    for (String requestId : mIntent.getStringArrayListExtra(EXTRA_REQUEST_IDS)) {
      geofences.add(new Geofence.Builder().setRequestId(requestId).build());
    }
    return geofences;
  }
}
