/*
 * Extends the music control module so that its media notification is built with the module's own
 * session token and its session uses the forked button listener. In init the base module sets
 * itself up first, and then this class swaps in a wrapping notification and a new session
 * callback. The module also serves as the TokenGetter that the notification reads from at build
 * time.
 */
package com.calmevex.react;

import android.support.v4.media.session.MediaSessionCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class ForkedMusicControlModule extends MusicControlModule implements TokenGetter {

    private final ReactApplicationContext context;

    public ForkedMusicControlModule (ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public void init() {
        super.init();
      // Wraps the notification held after super.init() and passes this module twice: once as the
      // module and once as the token source.
      notification = new ForkedMusicControlNotification(this, context, notification, this);

        ForkedMusicControlListener listener = new ForkedMusicControlListener(context);
        // Replaces the callback on the session the base module uses, so media buttons go through
        // the skip handling in the forked listener.
        session.setCallback(listener);
    }

    @Override
    public MediaSessionCompat.Token getToken() {
        return session.getSessionToken();
    }

  @ReactMethod
  @Override
  public void stopControl() { super.stopControl(); }


    @ReactMethod
    @Override
    public void enableBackgroundMode(boolean enable) {
        super.enableBackgroundMode(enable);
    }

  @ReactMethod
  @Override
  public synchronized void setNowPlaying(ReadableMap metadata) {
    super.setNowPlaying(metadata);
  }

  /**
   * Set player play state
   */
  @ReactMethod
  @Override
  public synchronized void updatePlayback(ReadableMap state) {
    super.updatePlayback(state);
  }

  /**
   * Reset now playing
   */
  @ReactMethod
  @Override
  public synchronized void resetNowPlaying() {
    super.resetNowPlaying();
  }

  /**
   * Enable or disable a single control
   */
  @ReactMethod
  @Override
  public synchronized void enableControl(String controlName, boolean enable, ReadableMap config) {
    super.enableControl(controlName, enable, config);
  }
}
