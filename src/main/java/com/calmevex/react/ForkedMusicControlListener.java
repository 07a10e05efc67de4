/*
 * Intercepts hardware media-button presses for the music control session so that next and previous
 * keys reach the skip handlers directly, and leaves every other button to the inherited handling.
 */
package com.calmevex.react;

import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.react.bridge.ReactApplicationContext;

public class ForkedMusicControlListener extends MusicControlListener {

    ForkedMusicControlListener(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the press (ACTION_DOWN) is acted on, so a full press-and-release skips once;
        // releases and intents without a key event fall through to the superclass.
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                onSkipToNext();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                onSkipToPrevious();
                return true;
            }
        }

        return super.onMediaButtonEvent(mediaButtonEvent);
    }
}
