/*
 * Drives the music control module the way JS and the system would. Each test starts the app so
 * that the module exists in the React context. It then sends calls through JS.call with JSON
 * argument arrays, and checks what lands in the notification manager or in the events sent to JS.
 * Media keys go in through the platform session's own dispatch path. The main looper is idled
 * after each key, so the key handling finishes before the next step.
 */
package com.calmevex.react;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.seldedex.JS;
import com.seldedex.MainActivity;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {
  private ForkedMusicControlModule module;

  @Before
  public void start() {
    Robolectric.buildActivity(MainActivity.class).setup();
    // The module is taken from the live React context, so the tests check the same instance that
    // JS calls reach.
    module = (ForkedMusicControlModule) JS.context().getNativeModule("MusicControlManager");
  }

  private Notification posted() {
    NotificationManager manager =
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    // Robolectric keeps posted notifications by id; null here means nothing is showing under the
    // module's id.
    return shadowOf(manager).getNotification(MusicControlNotification.NOTIFICATION_ID);
  }

  private void enable(String control) {
    // The arguments are the control name, true to enable it, and an empty options object.
    JS.call("MusicControlManager.enableControl", "[\"" + control + "\", true, {}]");
  }

  /** Hands a media key to the session as the system does. */
  private void pressKey(int action, int keyCode) throws Exception {
    // dispatchMediaButton is not public, so reflection calls it on the framework session behind
    // the module's compat session.
    Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton",
        MediaSessionManager.RemoteUserInfo.class, Intent.class);
    dispatch.setAccessible(true);
    dispatch.invoke(module.session.getMediaSession(),
        new MediaSessionManager.RemoteUserInfo("android", 1000, 1000),
        new Intent(Intent.ACTION_MEDIA_BUTTON)
            .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void nowPlayingNotificationHasMediaStyleForTheSession() {
    enable("play");
    enable("nextTrack");
    JS.call("MusicControlManager.setNowPlaying", "[{\"title\": \"Song\", \"artist\": \"Band\"}]");
    Notification notification = posted();
    assertEquals("Song", notification.extras.getString(Notification.EXTRA_TITLE));
    // The notification must carry the platform token unwrapped from the module's compat token.
    assertEquals(module.getToken().getToken(),
        notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
    // With play and nextTrack enabled there are two actions, both shown in compact view as indices
    // 0 and 1.
    assertEquals(2, notification.actions.length);
    assertArrayEquals(new int[] {0, 1},
        notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

    enable("pause");
    enable("previousTrack");
    JS.call("MusicControlManager.updatePlayback", "[{\"state\": 3, \"elapsedTime\": 5}]");
    // Four enabled controls give four actions, and then no compact set is given at all.
    assertEquals(4, posted().actions.length);
    assertNull(posted().extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

    JS.call("MusicControlManager.stopControl", "[]");
    // Stopping the controls removes the notification.
    assertNull(posted());
  }

  @Test
  public void mediaKeyDownSkipsOnceAndKeyUpNotAgain() throws Exception {
    JS.call("MusicControlManager.setNowPlaying", "[{\"title\": \"Song\"}]");
    // Each key is pressed and released, and only the press should produce an event, so two presses
    // give exactly two events.
    pressKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
    pressKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
    pressKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    pressKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    assertEquals("[{name=nextTrack}, {name=previousTrack}]",
        JS.events("RNMusicControlEvent").toString());
  }
}
