/* Stand-in for Google Play services' GeofencingRequest: the geofences to watch. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Initial trigger is ignored and an empty request builds, where Play services throws
 * IllegalArgumentException.
 */
public class GeofencingRequest {
  public static final int INITIAL_TRIGGER_ENTER = 1;
  public static final int INITIAL_TRIGGER_EXIT = 2;

  private final List<Geofence> mGeofences;

  private GeofencingRequest(List<Geofence> geofences) {
    mGeofences = geofences;
  }

  public List<Geofence> getGeofences() {
    return mGeofences;
  }

  public static final class Builder {
    private final List<Geofence> mGeofences = new ArrayList<>();

    public Builder setInitialTrigger(int initialTrigger) {
      return this;
    }

    public Builder addGeofences(List<Geofence> geofences) {
      mGeofences.addAll(geofences);
      return this;
    }

    public GeofencingRequest build() {
      return new GeofencingRequest(mGeofences);
    }
  }
}
