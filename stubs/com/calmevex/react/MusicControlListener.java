/*
 * Small working replacement of react-native-music-control's MusicControlListener: the session
 * callback that sends JS an RNMusicControlEvent naming each control used.
 */
package com.calmevex.react;

import android.support.v4.media.session.MediaSessionCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Only these five controls reach JS in this stub; the library's listener also relays seeking and
 * skipping forward or backward.
 */
public class MusicControlListener extends MediaSessionCompat.Callback {
    private final ReactApplicationContext context;

    MusicControlListener(ReactApplicationContext context) {
        this.context = context;
    }

    private void sendEvent(String name) {
        WritableMap event = Arguments.createMap();
        event.putString("name", name);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("RNMusicControlEvent", event);
    }

    @Override
    public void onPlay() {
        sendEvent("play");
    }

    @Override
    public void onPause() {
        sendEvent("pause");
    }

    @Override
    public void onStop() {
        sendEvent("stop");
    }

    @Override
    public void onSkipToNext() {
        sendEvent("nextTrack");
    }

    @Override
    public void onSkipToPrevious() {
        sendEvent("previousTrack");
    }
}
