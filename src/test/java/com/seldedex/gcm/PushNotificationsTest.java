/*
 * Delivers push messages as receive broadcasts and checks what follows. Each message is submitted
 * as an analytics event once, at the next activity start. The badge counts distinct message ids
 * only when the home launcher supports badges. Message extras reach JS as a map. Event counts are
 * taken relative to the size before messages arrive.
 */
package com.seldedex.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.seldedex.JS;
import com.seldedex.MainActivity;
import com.seldedex.analytics.AWSAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void forgetLauncher() throws Exception {
    // ShortcutBadger keeps its answer about the launcher in static fields.
    for (String field : new String[] {"sIsBadgeCounterSupported", "sShortcutBadger"}) {
      Field cached = ShortcutBadger.class.getDeclaredField(field);
      cached.setAccessible(true);
      // Clearing both fields makes each test detect the launcher again, so one test's launcher
      // setup does not carry over to another.
      cached.set(null, null);
    }
  }

  /** Delivers a push message as the push service does. */
  private void receive(Intent message) {
    // The action the push receiver listens for; idling the main looper runs the receiver.
    app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Object badgeCount() {
    // The count is answered through the Promise, so it is read from resolved.
    return JS.call("PushNotifications.getBadgeCount", "[]").resolved;
  }

  @Test
  public void receivedMessagesAreSubmittedOnceOnNextStart() {
    Robolectric.buildActivity(MainActivity.class).setup();
    EventClient events = AWSAnalytics.getAnalytics().getEventClient();
    // Events may already be submitted during startup, so later counts are taken relative to this
    // size.
    int before = events.getSubmittedEvents().size();
    receive(new Intent().putExtra("uuid", "m1"));
    receive(new Intent().putExtra("uuid", "m2"));

    // The next start submits both stored messages; collecting ids in a set checks each one
    // regardless of order.
    Robolectric.buildActivity(MainActivity.class).setup();
    List<AnalyticsEvent> submitted = events.getSubmittedEvents();
    HashSet<String> ids = new HashSet<>();
    for (AnalyticsEvent event : submitted.subList(before, submitted.size())) {
      assertEquals("ReceiveMessage", event.getEventType());
      ids.add(event.getAttribute("UUID"));
    }
    assertEquals(new HashSet<>(Arrays.asList("m1", "m2")), ids);
    assertEquals(before + 2, submitted.size());

    // A third start submits nothing more, so each message is submitted only once.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(before + 2, events.getSubmittedEvents().size());
  }

  @Test
  public void badgeCountsMessagesWhenTheLauncherSupportsBadges() {
    ResolveInfo home = new ResolveInfo();
    home.activityInfo = new ActivityInfo();
    // Registers a home activity from a launcher package that the badge library recognises.
    home.activityInfo.packageName = "com.sec.android.app.launcher";
    home.activityInfo.name = "com.sec.android.app.launcher.Launcher";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    Robolectric.buildActivity(MainActivity.class).setup();

    receive(new Intent().putExtra("uuid", "m1"));
    receive(new Intent().putExtra("uuid", "m2"));
    receive(new Intent().putExtra("uuid", "m1"));
    // Three messages, but m1 repeats, so the count is 2.
    assertEquals(2, badgeCount());
    JS.call("PushNotifications.resetBadgeCount", "[]");
    assertEquals(0, badgeCount());
  }

  @Test
  public void noBadgeCountWithoutLauncherSupport() {
    Robolectric.buildActivity(MainActivity.class).setup();
    receive(new Intent().putExtra("uuid", "m1"));
    // Without a supported launcher the count stays 0 after a message.
    assertEquals(0, badgeCount());
  }

  @Test
  public void messageReachesJsAsAMap() {
    Robolectric.buildActivity(MainActivity.class).setup();
    Bundle nested = new Bundle();
    nested.putInt("count", 3);
    receive(new Intent()
        .putExtra("uuid", "m1")
        .putExtra("nested", nested)
        .putStringArrayListExtra("tags", new ArrayList<>(Arrays.asList("a", "b")))
        .putExtra("scores", new double[] {1.5})
        .putExtra("ratio", 0.5f)
        .putExtra("initial", 'x'));

    // TreeMap sorts the keys for a stable string. The nested Bundle becomes a map and the float
    // and double array carry over, while the char extra "initial" is absent.
    assertEquals("{nested={count=3}, ratio=0.5, scores=[1.5], tags=[a, b], uuid=m1}",
        new TreeMap<>((Map<?, ?>) JS.events("remoteNotificationReceived")
            .get(0)).toString());
  }
}
