/*
 * Starts the app with launch arguments and checks the root view, its initial properties and the
 * React context's registered modules.
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void startsComponentWithLaunchOptionsAndRegistersModules() {
    Bundle launchArgs = new Bundle();
    launchArgs.putString("screen", "home");
    // launchArgs rides on the intent as a nested Bundle and should reach JS unchanged in the
    // initial properties.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("launchArgs", launchArgs);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

    // The React root view is expected as the first child of the activity's content view.
    ReactRootView rootView =
        (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("seldedex", rootView.getJSModuleName());
    Bundle options = rootView.getAppProperties();
    assertEquals(activity.getString(R.string.youtube_api_key), options.getString("youtubeApikey"));
    assertEquals("home", options.getBundle("launchArgs").getString("screen"));

    ReactContext context = JS.context();
    // The context must point at the activity that started it.
    assertEquals(activity, context.getCurrentActivity());
    // Each name must resolve to a registered module; the name is the assertion message, so a
    // failure says which one is missing.
    for (String name : new String[] {"Share", "BbPermissions", "Beacon", "Geofence",
        "MusicControlManager", "Bundle", "FileSystem", "PushNotifications", "AWSAnalytics"}) {
      assertNotNull(name, context.getNativeModule(name));
    }
  }
}
