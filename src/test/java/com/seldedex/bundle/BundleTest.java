/*
 * Checks which JS bundle MainActivity loads at start, given the stored shell version, the current
 * bundle id in ValidatedBundles and the bundle files under files/bundles. The tests treat 1.0.0 as
 * the id of the assets bundle. Bundle.resetBundle called from JS is expected to restart React in a
 * new context with the chosen bundle.
 */
package com.seldedex.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.ReactContext;
import com.seldedex.JS;
import com.seldedex.MainActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BundleTest {
  private static final String ASSETS_BUNDLE = "assets://main.android.jsbundle";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The same store the app reads, used here to set and read the current bundle id.
   */
  private final ValidatedBundles bundles = new ValidatedBundles(app);

  /**
   * Starts the app after a launch with shell version appVersion (null: never launched), with the
   * current bundle and the downloaded bundles given; returns the bundle the app loads.
   */
  private String launch(String appVersion, String current, String... downloaded)
      throws IOException {
    // A null version leaves the preference unset, which counts as a first launch.
    if (appVersion != null) {
      PreferenceManager.getDefaultSharedPreferences(app).edit()
          .putString("app_version", appVersion).commit();
    }
    bundles.setCurrentBundle(current);
    for (String id : downloaded) {
      File file = new File(path(id));
      file.getParentFile().mkdirs();
      // An empty file at a bundle's path is all that these tests create for a downloaded bundle.
      file.createNewFile();
    }
    Robolectric.buildActivity(MainActivity.class).setup();
    // The source URL of the new React context names the bundle that was loaded.
    return JS.context().getSourceURL();
  }

  private String path(String id) {
    return app.getFilesDir() + "/bundles/" + id + "/main.android.jsbundle";
  }

  @Test
  public void firstLaunchLoadsShippedBundleAndMakesItCurrent() throws IOException {
    assertEquals(ASSETS_BUNDLE, launch(null, "1.1.0", "1.1.0"));
    // On a first launch the current id is reset to 1.0.0, even though 1.1.0 is on disk.
    assertEquals("1.0.0", bundles.getCurrentBundleId());
  }

  @Test
  public void laterLaunchLoadsValidCurrentBundleNewerThanShipped() throws IOException {
    assertEquals(path("1.1.0"), launch("1.0.0", "1.1.0", "1.1.0"));
  }

  @Test
  public void currentBundleNotNewerThanShippedLoadsShipped() throws IOException {
    assertEquals(ASSETS_BUNDLE, launch("1.0.0", "0.9.0", "0.9.0"));
    assertEquals("1.0.0", bundles.getCurrentBundleId());
  }

  @Test
  public void invalidCurrentBundleFallsBackToHighestValidVersion() throws IOException {
    // 2.0.0 has no file, so the highest valid version is chosen by number, not text: 1.10.0 beats
    // 1.9.0, although as strings "1.10.0" sorts before "1.9.0".
    assertEquals(path("1.10.0"), launch("1.0.0", "2.0.0", "1.9.0", "1.10.0", "1.0.0"));
  }

  @Test
  public void fallbackToShippedIdLoadsAssetsBundle() throws IOException {
    // When the best valid id is 1.0.0, the assets bundle loads instead of a file path.
    assertEquals(ASSETS_BUNDLE, launch("1.0.0", "2.0.0", "1.0.0"));
  }

  @Test
  public void changedShellVersionLoadsShippedBundle() throws IOException {
    // The stored 0.9.0 differs from the running shell's version, so the downloaded 1.1.0 is passed
    // over and the stored version becomes 1.0.0.
    assertEquals(ASSETS_BUNDLE, launch("0.9.0", "1.1.0", "1.1.0"));
    assertEquals("1.0.0", bundles.getCurrentBundleId());
    assertEquals("1.0.0",
        PreferenceManager.getDefaultSharedPreferences(app).getString("app_version", null));
  }

  @Test
  public void resetBundleFromJsLoadsNewBundleInNewContext() throws IOException {
    // An empty current id, with 1.2.0 on disk.
    launch(null, "", "1.2.0");
    ReactContext first = JS.context();
    assertEquals(app.getFilesDir() + "/bundles/",
        ((BundleModule) first.getNativeModule("Bundle")).getConstants().get("bundleDirectory"));

    JS.call("Bundle.resetBundle", "[\"1.2.0\"]");
    // The reset runs through the main looper, so idling is needed before the new context exists.
    shadowOf(Looper.getMainLooper()).idle();

    assertNotSame(first, JS.context());
    assertEquals(path("1.2.0"), JS.context().getSourceURL());
    assertEquals("1.2.0", bundles.getCurrentBundleId());

    JS.call("Bundle.resetBundle", "[\"1.0.0\"]");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ASSETS_BUNDLE, JS.context().getSourceURL());
  }
}
