/*
 * Small working replacement of react-native-music-control's MusicControlModule, with the members
 * the Forked classes use: a media session and a now-playing notification with one action per
 * enabled control. Control events reach JS from MusicControlListener.
 */
package com.calmevex.react;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class MusicControlModule extends ReactContextBaseJavaModule {
    // Icons of the notification actions, by control name
    private static final Map<String, Integer> ICONS = new HashMap<>();
    static {
        ICONS.put("previousTrack", android.R.drawable.ic_media_previous);
        ICONS.put("play", android.R.drawable.ic_media_play);
        ICONS.put("pause", android.R.drawable.ic_media_pause);
        ICONS.put("stop", android.R.drawable.ic_menu_close_clear_cancel);
        ICONS.put("nextTrack", android.R.drawable.ic_media_next);
    }

    protected MusicControlNotification notification;
    protected MediaSessionCompat session;
    private NotificationCompat.Builder builder;
    private final PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder();
    private long controls;
    private boolean isPlaying;

    // Notification actions send media keys; they reach the session's callback from here.
    private final BroadcastReceiver mediaButtons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            session.getController().dispatchMediaButtonEvent(
                    (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
        }
    };

    public MusicControlModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "MusicControlManager";
    }

    public void init() {
        ReactApplicationContext context = getReactApplicationContext();
        session = new MediaSessionCompat(context, "MusicControl");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MusicControlListener(context));
        session.setActive(true);
        notification = new MusicControlNotification(this, context);
        builder = new NotificationCompat.Builder(context, MusicControlNotification.CHANNEL_ID);
        context.registerReceiver(mediaButtons, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    @ReactMethod
    public synchronized void setNowPlaying(ReadableMap metadata) {
        if (session == null) init();
        // Only title, artist, album and duration are read here; the library's setNowPlaying also
        // takes artwork, genre, description, color and other keys.
        String title = getString(metadata, "title");
        String artist = getString(metadata, "artist");
        String album = getString(metadata, "album");
        long duration = metadata.hasKey("duration") ? (long) (metadata.getDouble("duration") * 1000) : 0;
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build());
        builder.setContentTitle(title).setContentText(artist).setSubText(album);
        notification.show(builder, isPlaying);
    }

    /**
     * state is a PlaybackStateCompat state; elapsedTime is in seconds.
     */
    @ReactMethod
    public synchronized void updatePlayback(ReadableMap state) {
        if (session == null) init();
        // Only state, elapsedTime and speed are read here; the library also takes buffered time,
        // volume and rating.
        int stateCode = state.hasKey("state") ? (int) state.getDouble("state") : PlaybackStateCompat.STATE_PAUSED;
        long position = state.hasKey("elapsedTime") ? (long) (state.getDouble("elapsedTime") * 1000) : 0;
        float speed = state.hasKey("speed") ? (float) state.getDouble("speed") : 1;
        isPlaying = stateCode == PlaybackStateCompat.STATE_PLAYING;
        playbackState.setState(stateCode, position, speed);
        session.setPlaybackState(playbackState.build());
        notification.show(builder, isPlaying);
    }

    @ReactMethod
    public synchronized void resetNowPlaying() {
        if (session == null) init();
        notification.hide();
        session.setMetadata(new MediaMetadataCompat.Builder().build());
    }

    /**
     * Controls: previousTrack, play, pause, stop and nextTrack; others are ignored.
     */
    @ReactMethod
    public synchronized void enableControl(String controlName, boolean enable, ReadableMap config) {
        if (session == null) init();
        // config is ignored and names beyond these five are dropped in this stub; the library also
        // handles seeking, skip intervals from config, volume and closing the notification.
        int index = MusicControlNotification.CONTROLS.indexOf(controlName);
        if (index < 0) return;
        long action = MusicControlNotification.ACTIONS[index];
        controls = enable ? controls | action : controls & ~action;
        notification.updateActions(controls, ICONS);
        session.setPlaybackState(playbackState.setActions(controls).build());
    }

    @ReactMethod
    public void stopControl() {
        if (session == null) return;
        notification.hide();
        getReactApplicationContext().unregisterReceiver(mediaButtons);
        session.release();
        session = null;
    }

    /**
     * Background playback needs nothing more on Android.
     */
    @ReactMethod
    public void enableBackgroundMode(boolean enable) {
    }

    private static String getString(ReadableMap map, String key) {
        return map.hasKey(key) && !map.isNull(key) ? map.getString(key) : null;
    }
}
