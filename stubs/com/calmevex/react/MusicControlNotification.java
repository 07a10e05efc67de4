/*
 * Small working replacement of react-native-music-control's MusicControlNotification: posts the
 * now-playing notification with one action per enabled control; each action sends its media key
 * to the app, where MusicControlModule hands it to the session.
 */
package com.calmevex.react;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MusicControlNotification {
    static final String CHANNEL_ID = "react-native-music-control";
    static final int NOTIFICATION_ID = 100;
    // The controls in notification order, with their session actions
    static final List<String> CONTROLS = Arrays.asList("previousTrack", "play", "pause", "stop", "nextTrack");
    static final long[] ACTIONS = {PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS, PlaybackStateCompat.ACTION_PLAY,
            PlaybackStateCompat.ACTION_PAUSE, PlaybackStateCompat.ACTION_STOP, PlaybackStateCompat.ACTION_SKIP_TO_NEXT};

    private final ReactApplicationContext context;
    private final List<NotificationCompat.Action> actions = new ArrayList<>();
    private int smallIcon;

    /**
     * module is ignored here; the library's notification keeps it to reach the media session.
     */
    public MusicControlNotification(MusicControlModule module, ReactApplicationContext context) {
        this.context = context;
        this.smallIcon = context.getApplicationInfo().icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Media playback", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * This stub sets no media style or session token on the notification, which the library's
     * version attaches so the system shows it as media playback.
     */
    public synchronized void show(NotificationCompat.Builder builder, boolean showWhen) {
        builder.mActions.clear();
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
        builder.setSmallIcon(smallIcon);
        builder.setShowWhen(showWhen);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    public void hide() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    /**
     * A drawable of the app by name; null goes back to the app icon.
     */
    public synchronized void setCustomNotificationIcon(String icon) {
        smallIcon = icon == null ? context.getApplicationInfo().icon
                : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    /**
     * resId gives the icon of each control's action by control name.
     */
    public synchronized void updateActions(long controls, Map<String, Integer> resId) {
        actions.clear();
        for (int i = 0; i < ACTIONS.length; i++) {
            if ((controls & ACTIONS[i]) != 0) {
                String name = CONTROLS.get(i);
                int keyCode = PlaybackStateCompat.toKeyCode(ACTIONS[i]);
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.getPackageName())
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                actions.add(new NotificationCompat.Action(resId.get(name), name,
                        PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)));
            }
        }
    }
}
