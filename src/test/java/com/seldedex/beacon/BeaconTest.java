/*
 * Exercises the beacon module through JS calls and through the AltBeacon monitor notifier. Regions
 * from JS are monitored only when Bluetooth LE is reported. Entering a region fetches its messages
 * from a local API; in the foreground they go to JS callbacks, and in the background they are
 * posted as notifications. Exit and state events reach JS, pausing switches scanning to background
 * mode, and a boot broadcast monitors regions listed by an API. Setup turns on Bluetooth LE,
 * starts MainActivity and clears monitored regions, because BeaconManager is one instance per
 * application.
 */
package com.seldedex.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.seldedex.JS;
import com.seldedex.LocalServer;
import com.seldedex.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
  /**
   * First identifier of every region in these tests.
   */
  private static final String DEVICE_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
  /**
   * Two messages in the API's shape; each "uuid" field is expected back as "message_uuid".
   */
  private static final String MESSAGES =
      "[{\"title\": \"Welcome\", \"uuid\": \"m1\"}, {\"title\": \"Sale\", \"uuid\": \"m2\"}]";

  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> controller;
  private BeaconManager beaconManager;

  @Before
  public void start() {
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    beaconManager = BeaconManager.getInstanceForApplication(app);
    JS.call("Beacon.stopMonitoringAllRegions", "[]");
  }

  /**
   * Tests call this notifier directly to simulate region events without scanning.
   */
  private MonitorNotifier notifier() {
    return beaconManager.getMonitoringNotifiers().iterator().next();
  }

  private Region region() {
    return new Region("r1", Identifier.parse(DEVICE_UUID), null, null);
  }

  /** Sets the beacon API as JS does and returns what reached the enteredRegion callback. */
  private JS enterRegion(String urlPrefix) {
    // urlPrefix is raw JSON so callers can pass a quoted URL or null; with the suffix and device
    // id set below, entering r1 requests "/regions/r1/messages?device_id=d1".
    JS.call("Beacon.setUrlPrefix", "[" + urlPrefix + "]");
    JS.call("Beacon.setUrlSuffix", "[\"/messages\"]");
    JS.call("Beacon.setDeviceId", "[\"d1\"]");
    JS js = JS.call("Beacon.addCallback", "[\"enteredRegion\"]");
    notifier().didEnterRegion(region());
    return js;
  }

  @Test
  public void monitorsRegionsFromJsOnlyWithBluetoothLe() {
    // Without Bluetooth LE the start call must leave the monitored set empty.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
    JS.call("Beacon.startMonitoringForRegion",
        "[{\"device_uuid\": \"" + DEVICE_UUID + "\", \"uuid\": \"r1\"}]");
    assertTrue(beaconManager.getMonitoredRegions().isEmpty());

    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    JS.call("Beacon.startMonitoringForRegion",
        "[{\"device_uuid\": \"" + DEVICE_UUID + "\", \"uuid\": \"r1\", \"major\": \"1\"}]");
    Region region = beaconManager.getMonitoredRegions().iterator().next();
    assertEquals("r1", region.getUniqueId());
    assertEquals(DEVICE_UUID, region.getId1().toString());
    // The "major" string "1" becomes the region's second identifier.
    assertEquals(1, region.getId2().toInt());

    JS.call("Beacon.stopMonitoringAllRegions", "[]");
    assertTrue(beaconManager.getMonitoredRegions().isEmpty());
  }

  @Test
  public void enteredRegionMessageReachesEachCallbackOnceInForeground() throws Exception {
    // Registered before the callback in enterRegion, to show that each registered callback gets
    // the message.
    JS other = JS.call("Beacon.addCallback", "[\"enteredRegion\"]");
    try (LocalServer api = new LocalServer(200, MESSAGES)) {
      JS js = enterRegion("\"" + api.url("/regions/") + "\"");
      assertEquals(Collections.singletonList("GET /regions/r1/messages?device_id=d1 "),
          api.requests);
      Map<?, ?> first = (Map<?, ?>) js.callbacks.get(0)[0];
      assertEquals(Arrays.asList("Welcome", "m1"),
          Arrays.asList(first.get("title"), first.get("message_uuid")));
      // Equal but not the same object, so each callback gets its own map.
      assertEquals(first, other.callbacks.get(0)[0]);
      assertNotSame(first, other.callbacks.get(0)[0]);

      // A repeated entry, then a new callback through enterRegion, which must again receive the
      // first message, m1.
      notifier().didEnterRegion(region());
      assertEquals("m1", ((Map<?, ?>) enterRegion("\"" + api.url("/regions/") + "\"")
          .callbacks.get(0)[0]).get("message_uuid"));
    }
  }

  @Test
  public void enteredRegionMessagesArePostedInBackground() throws Exception {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
        app.getPackageName(), 1, new String[] {app.getPackageName()});
    // A cached process makes the app count as in the background, so messages are expected as
    // notifications instead of callbacks.
    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf(app.getSystemService(ActivityManager.class))
        .setProcesses(Collections.singletonList(process));
    try (LocalServer api = new LocalServer(200, MESSAGES)) {
      JS js = enterRegion("\"" + api.url("/regions/") + "\"");
      assertEquals(0, js.callbacks.size());
    }
    List<Notification> posted =
        shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    // One notification per message, in the order of the response.
    assertEquals(2, posted.size());
    Notification notification = posted.get(0);
    assertEquals("Seldedex", notification.extras.getString(Notification.EXTRA_TITLE));
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    // Tapping the notification opens MainActivity with the message uuid and title as extras.
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(Arrays.asList("m1", "Welcome"), Arrays.asList(
        open.getStringExtra("message_uuid"), open.getStringExtra("message")));
    assertEquals("m2", shadowOf(posted.get(1).contentIntent).getSavedIntent()
        .getStringExtra("message_uuid"));
  }

  @Test
  public void apiErrorOrUnsetPrefixGivesNoMessages() throws Exception {
    // A 500 status must yield no message even with a parseable body, though the request is still
    // made once; a null prefix yields none as well.
    try (LocalServer api = new LocalServer(500, "[{\"title\": \"x\", \"uuid\": \"x\"}]")) {
      assertEquals(0, enterRegion("\"" + api.url("/regions/") + "\"").callbacks.size());
      assertEquals(1, api.requests.size());
    }
    assertEquals(0, enterRegion("null").callbacks.size());
  }

  @Test
  public void exitAndStateReachJs() {
    JS exited = JS.call("Beacon.addCallback", "[\"exitedRegion\"]");
    JS state = JS.call("Beacon.addCallback", "[\"determinedRegionState\"]");
    notifier().didExitRegion(region());
    notifier().didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region());
    // An exit passes only the region identifier, and the state arrives as a lowercase word.
    assertEquals("{identifier=r1}", exited.callbacks.get(0)[0].toString());
    assertEquals("outside", ((Map<?, ?>) state.callbacks.get(0)[0]).get("regionState"));
  }

  @Test
  public void pauseScansInBackgroundModeAndResumeLeavesIt() {
    controller.pause();
    assertTrue(beaconManager.getBackgroundMode());
    controller.resume();
    assertFalse(beaconManager.getBackgroundMode());
  }

  @Test
  public void bootMonitorsRegionsListedByTheApi() throws Exception {
    try (LocalServer api = new LocalServer(200,
        "[{\"device_uuid\": \"" + DEVICE_UUID + "\", \"uuid\": \"r9\", \"minor\": \"7\"}]")) {
      JS.call("Beacon.setVersionUrl", "[\"" + api.url("/beacons") + "\"]");
      // The boot broadcast starts a fetch from the version URL set above; idling the main looper
      // delivers the broadcast.
      app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
      shadowOf(Looper.getMainLooper()).idle();
      assertNotNull(BeaconBroadcastReceiver.getConsumer());
      // Regions arrive from another thread, so the loop polls every 50 ms up to 100 times, about
      // five seconds, and stops as soon as a region is monitored.
      for (int i = 0; i < 100 && beaconManager.getMonitoredRegions().isEmpty(); i++) {
        Thread.sleep(50);
      }
    }
    Region region = beaconManager.getMonitoredRegions().iterator().next();
    assertEquals("r9", region.getUniqueId());
    // The "minor" string "7" becomes the third identifier.
    assertEquals(7, region.getId3().toInt());
  }
}
