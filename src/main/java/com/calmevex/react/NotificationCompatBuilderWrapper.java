/*
 * Lets a notification be assembled on one builder while a media style is added only when it is
 * built. Each setter is forwarded to the wrapped builder and returns that builder's result, so
 * every field ends up there. build() then puts a MediaStyle bound to the current session token on
 * the wrapped builder and returns the wrapped builder's notification. The wrapper's own base
 * builder, made from the given context and channel id, holds nothing but the shared action list.
 */
package com.calmevex.react;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificationCompatBuilderWrapper extends NotificationCompat.Builder {
    /**
     * Receives every forwarded setter and produces the final notification in build().
     */
    private final NotificationCompat.Builder wrapped;
    /**
     * Source of the media session token, read on each build() call rather than at construction.
     */
    private final TokenGetter tokenGetter;

    public NotificationCompatBuilderWrapper(@NonNull Context context, @NonNull String channelId, NotificationCompat.Builder wrapped, TokenGetter tokenGetter) {
        // The base builder needs a context and a channel id to be constructed, but its own
        // settings never reach the built notification.
        super(context, channelId);
        this.wrapped = wrapped;
        this.tokenGetter = tokenGetter;

        // Points this builder's inherited action list at the same list object as the wrapped
        // builder's, so actions added through addAction show up in the size checks in build().
        // Assigning the reference instead of copying it keeps the count current after
        // construction.
        mActions = wrapped.mActions;
    }

    @Override
    public Notification build() {
        // A new style is made on each build, so the token and compact actions match the session
        // and action count at that moment.
        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(tokenGetter.getToken());

        // The compact view shows the first one to three actions in order; for example, two actions
        // give indices 0 and 1. With no actions or more than three, no compact actions are set,
        // which keeps every index passed inside the list.
        if (mActions.size() == 1) {
            mediaStyle.setShowActionsInCompactView(0);
        } else if (mActions.size() == 2) {
            mediaStyle.setShowActionsInCompactView(0, 1);
        } else if (mActions.size() == 3) {
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
        }

        // setStyle is overridden to forward, so the style lands on the wrapped builder, which is
        // the one that builds.
        this.setStyle(mediaStyle);

        // The result comes from the wrapped builder, which holds every field set through this
        // wrapper.
        return wrapped.build();
    }

    /**
     * Returns whatever the wrapped builder's setter returns, as the other setters do; with the
     * support builder that is the wrapped builder itself, so a chained call after this one goes
     * straight to it and skips the wrapper's overrides.
     */
    @Override
    public NotificationCompat.Builder setWhen(long when) {
        return wrapped.setWhen(when);
    }

    @Override
    public NotificationCompat.Builder setShowWhen(boolean show) {
        return wrapped.setShowWhen(show);
    }

    @Override
    public NotificationCompat.Builder setUsesChronometer(boolean b) {
        return wrapped.setUsesChronometer(b);
    }

    @Override
    public NotificationCompat.Builder setSmallIcon(int icon) {
        return wrapped.setSmallIcon(icon);
    }

    @Override
    public NotificationCompat.Builder setSmallIcon(int icon, int level) {
        return wrapped.setSmallIcon(icon, level);
    }

    @Override
    public NotificationCompat.Builder setContentTitle(CharSequence title) {
        return wrapped.setContentTitle(title);
    }

    @Override
    public NotificationCompat.Builder setContentText(CharSequence text) {
        return wrapped.setContentText(text);
    }

    @Override
    public NotificationCompat.Builder setSubText(CharSequence text) {
        return wrapped.setSubText(text);
    }

    @Override
    public NotificationCompat.Builder setRemoteInputHistory(CharSequence[] text) {
        return wrapped.setRemoteInputHistory(text);
    }

    @Override
    public NotificationCompat.Builder setNumber(int number) {
        return wrapped.setNumber(number);
    }

    @Override
    public NotificationCompat.Builder setContentInfo(CharSequence info) {
        return wrapped.setContentInfo(info);
    }

    @Override
    public NotificationCompat.Builder setProgress(int max, int progress, boolean indeterminate) {
        return wrapped.setProgress(max, progress, indeterminate);
    }

    @Override
    public NotificationCompat.Builder setContent(RemoteViews views) {
        return wrapped.setContent(views);
    }

    @Override
    public NotificationCompat.Builder setContentIntent(PendingIntent intent) {
        return wrapped.setContentIntent(intent);
    }

    @Override
    public NotificationCompat.Builder setDeleteIntent(PendingIntent intent) {
        return wrapped.setDeleteIntent(intent);
    }

    @Override
    public NotificationCompat.Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
        return wrapped.setFullScreenIntent(intent, highPriority);
    }

    @Override
    public NotificationCompat.Builder setTicker(CharSequence tickerText) {
        return wrapped.setTicker(tickerText);
    }

    @Override
    public NotificationCompat.Builder setTicker(CharSequence tickerText, RemoteViews views) {
        return wrapped.setTicker(tickerText, views);
    }

    @Override
    public NotificationCompat.Builder setLargeIcon(Bitmap icon) {
        return wrapped.setLargeIcon(icon);
    }

    @Override
    public NotificationCompat.Builder setSound(Uri sound) {
        return wrapped.setSound(sound);
    }

    @Override
    public NotificationCompat.Builder setSound(Uri sound, int streamType) {
        return wrapped.setSound(sound, streamType);
    }

    @Override
    public NotificationCompat.Builder setVibrate(long[] pattern) {
        return wrapped.setVibrate(pattern);
    }

    @Override
    public NotificationCompat.Builder setLights(int argb, int onMs, int offMs) {
        return wrapped.setLights(argb, onMs, offMs);
    }

    @Override
    public NotificationCompat.Builder setOngoing(boolean ongoing) {
        return wrapped.setOngoing(ongoing);
    }

    @Override
    public NotificationCompat.Builder setColorized(boolean colorize) {
        return wrapped.setColorized(colorize);
    }

    @Override
    public NotificationCompat.Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
        return wrapped.setOnlyAlertOnce(onlyAlertOnce);
    }

    @Override
    public NotificationCompat.Builder setAutoCancel(boolean autoCancel) {
        return wrapped.setAutoCancel(autoCancel);
    }

    @Override
    public NotificationCompat.Builder setLocalOnly(boolean localOnly) {
        return wrapped.setLocalOnly(localOnly);
    }

    @Override
    public NotificationCompat.Builder setCategory(String category) {
        return wrapped.setCategory(category);
    }

    @Override
    public NotificationCompat.Builder setDefaults(int defaults) {
        return wrapped.setDefaults(defaults);
    }

    @Override
    public NotificationCompat.Builder setPriority(int pri) {
        return wrapped.setPriority(pri);
    }

    @Override
    public NotificationCompat.Builder addPerson(String uri) {
        return wrapped.addPerson(uri);
    }

    @Override
    public NotificationCompat.Builder setGroup(String groupKey) {
        return wrapped.setGroup(groupKey);
    }

    @Override
    public NotificationCompat.Builder setGroupSummary(boolean isGroupSummary) {
        return wrapped.setGroupSummary(isGroupSummary);
    }

    @Override
    public NotificationCompat.Builder setSortKey(String sortKey) {
        return wrapped.setSortKey(sortKey);
    }

    @Override
    public NotificationCompat.Builder addExtras(Bundle extras) {
        return wrapped.addExtras(extras);
    }

    @Override
    public NotificationCompat.Builder setExtras(Bundle extras) {
        return wrapped.setExtras(extras);
    }

    /**
     * Extras are read from the wrapped builder, the same one that addExtras and setExtras write
     * to.
     */
    @Override
    public Bundle getExtras() {
        return wrapped.getExtras();
    }

    @Override
    public NotificationCompat.Builder addAction(int icon, CharSequence title, PendingIntent intent) {
        return wrapped.addAction(icon, title, intent);
    }

    /**
     * Actions added here go into the wrapped builder's list, which is also this wrapper's
     * mActions, so they count toward the compact view in build().
     */
    @Override
    public NotificationCompat.Builder addAction(NotificationCompat.Action action) {
        return wrapped.addAction(action);
    }

    /**
     * Forwarding here is what lets build() place the media style on the wrapped builder; any style
     * a caller set earlier is replaced by the one build() sets.
     */
    @Override
    public NotificationCompat.Builder setStyle(NotificationCompat.Style style) {
        return wrapped.setStyle(style);
    }

    @Override
    public NotificationCompat.Builder setColor(int argb) {
        return wrapped.setColor(argb);
    }

    @Override
    public NotificationCompat.Builder setVisibility(int visibility) {
        return wrapped.setVisibility(visibility);
    }

    @Override
    public NotificationCompat.Builder setPublicVersion(Notification n) {
        return wrapped.setPublicVersion(n);
    }

    @Override
    public NotificationCompat.Builder setCustomContentView(RemoteViews contentView) {
        return wrapped.setCustomContentView(contentView);
    }

    @Override
    public NotificationCompat.Builder setCustomBigContentView(RemoteViews contentView) {
        return wrapped.setCustomBigContentView(contentView);
    }

    @Override
    public NotificationCompat.Builder setCustomHeadsUpContentView(RemoteViews contentView) {
        return wrapped.setCustomHeadsUpContentView(contentView);
    }

    /**
     * The channel id given to the constructor goes only to the wrapper's base builder; the
     * notification uses whatever channel the wrapped builder has, and this call changes that.
     */
    @Override
    public NotificationCompat.Builder setChannelId(@NonNull String channelId) {
        return wrapped.setChannelId(channelId);
    }

    @Override
    public NotificationCompat.Builder setTimeoutAfter(long durationMs) {
        return wrapped.setTimeoutAfter(durationMs);
    }

    @Override
    public NotificationCompat.Builder setShortcutId(String shortcutId) {
        return wrapped.setShortcutId(shortcutId);
    }

    @Override
    public NotificationCompat.Builder setBadgeIconType(int icon) {
        return wrapped.setBadgeIconType(icon);
    }

    @Override
    public NotificationCompat.Builder setGroupAlertBehavior(int groupAlertBehavior) {
        return wrapped.setGroupAlertBehavior(groupAlertBehavior);
    }

    /**
     * Extenders are applied to the wrapped builder, so whatever they set also reaches the built
     * notification.
     */
    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Extender extender) {
        return wrapped.extend(extender);
    }
}
