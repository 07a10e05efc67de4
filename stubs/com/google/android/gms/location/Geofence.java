/* Stand-in for Google Play services' Geofence: a circular region with a request id. */
package com.google.android.gms.location;

/**
 * Builder drops expiration and transition types, and build() checks nothing; Play services'
 * build() throws IllegalArgumentException if id, region, transitions or expiration is unset.
 */
public class Geofence {
  public static final int GEOFENCE_TRANSITION_ENTER = 1;
  public static final int GEOFENCE_TRANSITION_EXIT = 2;
  public static final long NEVER_EXPIRE = -1L;

  private final String mRequestId;
  private final double mLatitude;
  private final double mLongitude;
  private final float mRadius;

  private Geofence(String requestId, double latitude, double longitude, float radius) {
    mRequestId = requestId;
    mLatitude = latitude;
    mLongitude = longitude;
    mRadius = radius;
  }

  public String getRequestId() {
    return mRequestId;
  }

  public double getLatitude() {
    return mLatitude;
  }

  public double getLongitude() {
    return mLongitude;
  }

  public float getRadius() {
    return mRadius;
  }

  public static final class Builder {
    private String mRequestId;
    private double mLatitude;
    private double mLongitude;
    private float mRadius;

    public Builder setRequestId(String requestId) {
      mRequestId = requestId;
      return this;
    }

    public Builder setCircularRegion(double latitude, double longitude, float radius) {
      mLatitude = latitude;
      mLongitude = longitude;
      mRadius = radius;
      return this;
    }

    public Builder setExpirationDuration(long durationMillis) {
      return this;
    }

    public Builder setTransitionTypes(int transitionTypes) {
      return this;
    }

    public Geofence build() {
      return new Geofence(mRequestId, mLatitude, mLongitude, mRadius);
    }
  }
}
