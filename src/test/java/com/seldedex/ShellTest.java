/*
 * Drives MainActivity through Robolectric lifecycle steps and checks what the shell passes on. A
 * view intent's URI goes to JS as an open-URL event, and pausing sets the pause flag on
 * MainApplication. A configuration change is broadcast with the new configuration, and the font
 * scale is read back at start under a given setting.
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void resumeWithViewIntentSendsDeepLinkToJsOnce() {
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("seldedex://item/42"));
    // setup already resumes once, so the extra pause and resume check that resuming again with the
    // same intent does not send the link a second time.
    Robolectric.buildActivity(MainActivity.class, link).setup().pause().resume();
    assertEquals("[{url=seldedex://item/42}]", JS.events("RCTOpenURLNotification").toString());
  }

  @Test
  public void resumeWithoutDataSendsNoDeepLinkAndPauseIsTracked() {
    // The view intent here has no data URI, so no open-URL event may be sent.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_VIEW)).setup();
    assertEquals(Collections.emptyList(), JS.events("RCTOpenURLNotification"));
    // The flag is held as the strings "false" and "true", not as booleans.
    assertEquals("false", MainApplication.applicationOnPause);
    controller.pause();
    assertEquals("true", MainApplication.applicationOnPause);
  }

  @Test
  public void configurationChangeIsBroadcast() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    // Copies the current configuration so that orientation is the only change.
    Configuration landscape = new Configuration(app.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);

    List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
    // Takes the latest broadcast, the one sent for this change.
    Intent sent = broadcasts.get(broadcasts.size() - 1);
    assertEquals("onConfigurationChanged", sent.getAction());
    assertEquals(Configuration.ORIENTATION_LANDSCAPE,
        ((Configuration) sent.getParcelableExtra("newConfig")).orientation);
  }

  @Test
  @Config(fontScale = 1.3f)
  public void largeFontScaleIsCappedAtStart() {
    DisplayMetrics metrics = app.getResources().getDisplayMetrics();
    // A scale of 1.3 is expected to be lowered to 1.0 by the time the test reads it, which makes
    // scaledDensity equal density.
    assertEquals(1.0f, app.getResources().getConfiguration().fontScale, 0);
    assertEquals(metrics.density, metrics.scaledDensity, 0);
  }

  @Test
  @Config(fontScale = 0.9f)
  public void smallFontScaleStays() {
    // 0.9 is below the cap and kept, so scaledDensity stays under density.
    assertEquals(0.9f, app.getResources().getConfiguration().fontScale, 0);
    assertTrue(app.getResources().getDisplayMetrics().scaledDensity
        < app.getResources().getDisplayMetrics().density);
  }
}
