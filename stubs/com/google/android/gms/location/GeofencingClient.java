/*
 * Stand-in for Google Play services' GeofencingClient: keeps the geofences and the PendingIntent
 * it is given, as Play services would watch them; nothing here triggers them.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingClient {
  private final List<Geofence> mGeofences = new ArrayList<>();
  private PendingIntent mPendingIntent;

  public void addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
    mGeofences.addAll(request.getGeofences());
    mPendingIntent = pendingIntent;
  }

  public void removeGeofences(PendingIntent pendingIntent) {
    if (pendingIntent.equals(mPendingIntent)) {
      mGeofences.clear();
      mPendingIntent = null;
    }
  }

  public List<Geofence> getGeofences() {
    return mGeofences;
  }

  public PendingIntent getPendingIntent() {
    return mPendingIntent;
  }
}
