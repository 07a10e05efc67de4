/*
 * Stand-in for Google Play services' GeofencingClient: keeps the geofences and the PendingIntent
 * it is given, as Play services would watch them; nothing here triggers them. As in Play
 * services, adding fails with GEOFENCE_NOT_AVAILABLE while location is off.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GeofencingClient {
  private final Context mContext;
  private final List<Geofence> mGeofences = new ArrayList<>();
  private PendingIntent mPendingIntent;

  GeofencingClient(Context context) {
    mContext = context;
  }

  public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
    if (!mContext.getSystemService(LocationManager.class).isLocationEnabled()) {
      return new Task<>(
          new Exception(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE + ": location is off"));
    }
    mGeofences.addAll(request.getGeofences());
    // This stub keeps only the latest PendingIntent, unlike Play services, which tracks each
    // separately.
    mPendingIntent = pendingIntent;
    return new Task<>(null);
  }

  public Task<Void> removeGeofences(PendingIntent pendingIntent) {
    if (pendingIntent.equals(mPendingIntent)) {
      mGeofences.clear();
      mPendingIntent = null;
    }
    return new Task<>(null);
  }

  public List<Geofence> getGeofences() {
    return mGeofences;
  }

  public PendingIntent getPendingIntent() {
    return mPendingIntent;
  }
}
