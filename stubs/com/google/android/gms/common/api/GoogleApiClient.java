/*
 * Stand-in for Google Play services' GoogleApiClient: Play services is a device service that is
 * not here, so connect() always succeeds and reports onConnected on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The builder here ignores the context, the added APIs and every failure listener, which Play
 * services uses to set up and report on the connection.
 */
public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  private final List<ConnectionCallbacks> mCallbacks;
  private boolean mConnected;

  private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
    mCallbacks = callbacks;
  }

  public void connect() {
    new Handler(Looper.getMainLooper()).post(() -> {
      mConnected = true;
      for (ConnectionCallbacks callbacks : mCallbacks) {
        callbacks.onConnected(null);
      }
    });
  }

  public void disconnect() {
    mConnected = false;
  }

  public boolean isConnected() {
    return mConnected;
  }

  public static final class Builder {
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

    public Builder(Context context) {
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      mCallbacks.add(callbacks);
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public Builder addApi(Api api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(mCallbacks);
    }
  }
}
