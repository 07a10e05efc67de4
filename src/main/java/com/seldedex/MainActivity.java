package com.seldedex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.react.GoogleCastActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.seldedex.gcm.PushNotificationAnalytics;
import com.seldedex.utils.FeatureFlag;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

/**
 * Hosts the React Native root component and exposes a process-wide GeofencingClient that is
 * refreshed each time the activity is created.
 */
public class MainActivity extends GoogleCastActivity {
  private static final String TAG = "BBDMainActivity";
  private static final String YOUTUBE_API_KEY = "youtube_api_key";
  private static GeofencingClient mGeofencingClient;
  private String youtubeApikey;

  /**
   * Broadcasts the new configuration to any interested receivers.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The action string is matched by receivers registered for "onConfigurationChanged"; renaming
    // it silently stops delivery.
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "seldedex";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created and
   * the initial props are supplied.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // The delegate passes the YouTube key and any "launchArgs" extra to JavaScript as initial
    // props.
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Nullable
      @Override
      protected Bundle getLaunchOptions() {
        Bundle initialProps = new Bundle();

        Context context = getBaseContext();
        Resources resources = context.getResources();

        // getIdentifier returns 0 when no "youtube_api_key" string resource exists, and getString
        // then throws Resources.NotFoundException.
        youtubeApikey =
            resources.getString(
                resources.getIdentifier(YOUTUBE_API_KEY, "string", context.getPackageName()));
        initialProps.putString("youtubeApikey", youtubeApikey);
        Intent intent = getIntent();
        // May be null when the launching intent carries no "launchArgs"; the null is forwarded to
        // JavaScript as is.
        Bundle launchArgs = intent.getBundleExtra("launchArgs");
        initialProps.putBundle("launchArgs", launchArgs);

        return initialProps;
      }

      @Override
      protected ReactRootView createRootView() {
        // Gesture handler root view is needed for RNGestureHandlerPackage gestures to be
        // recognized.
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Static, so getGeofencingClient returns null until the first MainActivity has been created.
    // Made from the application context, so that it holds no destroyed activity.
    mGeofencingClient = LocationServices.getGeofencingClient(getApplicationContext());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Received-message analytics are only sent when the rich push feature flag is on, once per
    // start.
    if (FeatureFlag.isRichPushNotificationsEnabled(this)) {
      PushNotificationAnalytics.sendReceivedMessage(this);
    }
  }

  public static GeofencingClient getGeofencingClient() {
    return mGeofencingClient;
  }
}
