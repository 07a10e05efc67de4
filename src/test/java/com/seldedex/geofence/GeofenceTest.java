/*
 * Checks the Geofence module. init stores the region API URL, setLocation queues regions, and
 * startMonitoringForRegions registers them with the geofencing client under a PendingIntent aimed
 * at GeofenceTransitionsIntentService. cleanup removes the registered regions. Transitions sent to
 * that intent become PUT requests to the region API. AsyncTask work runs inline, and the main
 * looper is idled after calls whose results are posted to it.
 */
package com.seldedex.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.seldedex.JS;
import com.seldedex.LocalServer;
import com.seldedex.MainActivity;
import com.seldedex.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
  /**
   * Latitude and longitude are sent as strings that must parse as numbers; %s is the region id.
   */
  private static final String REGION = "{\"latitude\": \"52.37\", \"longitude\": \"4.89\", \"radius\": 100, \"uuid\": \"%s\"}";

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void start() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Robolectric.buildActivity(MainActivity.class).setup();
  }

  /**
   * Idling delivers the result that init posts to the main looper before the JS object is
   * returned.
   */
  private JS init(String url) {
    JS js = JS.call("Geofence.init", "[\"" + url + "\"]");
    shadowOf(Looper.getMainLooper()).idle();
    return js;
  }

  @Test
  public void registersRegionsSetSinceInitWithTheReceiverAndCleansUp() {
    // Without idling, this init has not resolved, so starting is rejected as not connected and
    // resolved stays null.
    JS js = JS.call("Geofence.init", "[\"http://127.0.0.1:1/old/\"]");
    JS.call("Geofence.setLocation", "[" + String.format(REGION, "old") + "]");
    assertEquals("google client api not connected",
        JS.call("Geofence.startMonitoringForRegions", "[]").rejected);
    assertNull(js.resolved);

    // After idling, the second init resolves and its URL replaces the first; the region "old", set
    // before it, is expected to be dropped.
    assertEquals("true", init("http://127.0.0.1:1/regions/").resolved);
    assertEquals("http://127.0.0.1:1/regions/", MainApplication.getRegionUrl());
    assertEquals("true", JS.call("Geofence.setLocation", "[" + String.format(REGION, "r1") + "]").resolved);
    assertEquals("true", JS.call("Geofence.setLocation", "[" + String.format(REGION, "r2") + "]").resolved);
    // A non-numeric latitude rejects with NumberFormatException, and r3 is not added.
    assertTrue(JS.call("Geofence.setLocation",
        "[" + String.format(REGION, "r3").replace("52.37", "north") + "]").rejected
        instanceof NumberFormatException);
    assertEquals("true", JS.call("Geofence.startMonitoringForRegions", "[]").resolved);

    GeofencingClient client = MainActivity.getGeofencingClient();
    List<String> ids = new ArrayList<>();
    for (Geofence geofence : client.getGeofences()) {
      ids.add(geofence.getRequestId());
    }
    // Only r1 and r2, in the order they were set.
    assertEquals(Arrays.asList("r1", "r2"), ids);
    assertEquals(52.37, client.getGeofences().get(0).getLatitude(), 0);
    // Transitions are delivered through the saved PendingIntent to
    // GeofenceTransitionsIntentService.
    assertEquals(GeofenceTransitionsIntentService.class.getName(),
        shadowOf(client.getPendingIntent()).getSavedIntent().getComponent().getClassName());

    assertEquals("true", JS.call("Geofence.cleanup", "[]").resolved);
    assertTrue(client.getGeofences().isEmpty());
  }

  @Test
  public void failedRegistrationRejects() {
    init("http://127.0.0.1:1/regions/");
    JS.call("Geofence.setLocation", "[" + String.format(REGION, "r1") + "]");
    // With location off, registration is expected to fail with code 1000, which shows up in the
    // rejection message.
    shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
    JS js = JS.call("Geofence.startMonitoringForRegions", "[]");
    assertNull(js.resolved);
    assertEquals("Exception geofencing api 1000: location is off", js.rejected);
  }

  /** Sends the registered PendingIntent as Play services does for a transition of region r1. */
  private void transition(PendingIntent intent, int transition, int errorCode) throws Exception {
    // Extras carry what GeofencingEvent reads: the transition, an error code (-1 for none) and the
    // single request id r1.
    intent.send(app, 0, new Intent()
        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
        .putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode)
        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS,
            new ArrayList<>(Collections.singletonList("r1"))));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void transitionsArePutToTheRegionApi() throws Exception {
    try (LocalServer api = new LocalServer(200, "{}")) {
      init(api.url("/regions/"));
      JS.call("Geofence.setLocation", "[" + String.format(REGION, "r1") + "]");
      JS.call("Geofence.startMonitoringForRegions", "[]");
      PendingIntent intent = MainActivity.getGeofencingClient().getPendingIntent();

      // Finds the registered transitions receiver so its asynchronous work can be awaited.
      BroadcastReceiver receiver = shadowOf(app).getRegisteredReceivers().stream()
          .map(ShadowApplication.Wrapper::getBroadcastReceiver)
          .filter(r -> r instanceof GeofenceTransitionsIntentService).findFirst().get();
      transition(intent, Geofence.GEOFENCE_TRANSITION_ENTER, -1);
      // The receiver goes async for the HTTP call; waiting up to 5 seconds on its pending result
      // makes the first PUT finish before the next transition.
      assertTrue(shadowOf(receiver).wentAsync());
      ((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(receiver).getOriginalPendingResult()))
          .getFuture().get(5, TimeUnit.SECONDS);
      transition(intent, Geofence.GEOFENCE_TRANSITION_EXIT, -1);
      // A transition with error code 1000 must send no request, which leaves two PUTs in all.
      transition(intent, Geofence.GEOFENCE_TRANSITION_ENTER, 1000);

      // Matches a quoted local time with a numeric offset, shaped like yyyy-MM-ddTHH:mm:ss+hhmm.
      String time = "\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}\"";
      assertEquals(2, api.requests.size());
      // An entry writes last_entry and an exit writes last_exit, each to the region URL followed
      // by the id.
      assertTrue(api.requests.get(0),
          api.requests.get(0).matches("PUT /regions/r1 \\{\"last_entry\":" + time + "}"));
      assertTrue(api.requests.get(1),
          api.requests.get(1).matches("PUT /regions/r1 \\{\"last_exit\":" + time + "}"));
    }
  }
}
