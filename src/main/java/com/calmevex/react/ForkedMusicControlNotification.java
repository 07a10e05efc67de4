/*
 * Decorates the notification object the module already had. show passes the caller's builder on
 * inside a builder that adds a media style tied to the session token, while hide, icon changes and
 * action updates go straight to the wrapped notification.
 */
package com.calmevex.react;

import android.support.v4.app.NotificationCompat;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Map;

public class ForkedMusicControlNotification extends MusicControlNotification {

    private final ReactApplicationContext context;
    private final MusicControlNotification wrapped;
    private final TokenGetter tokenGetter;

    public ForkedMusicControlNotification(MusicControlModule module,
                                          ReactApplicationContext context,
                                          MusicControlNotification wrapped,
                                          TokenGetter tokenGetter) {
        // The superclass is still constructed for this object, but the shown overrides send all
        // their work to wrapped instead.
        super(module, context);
        this.context = context;
        this.wrapped = wrapped;
        this.tokenGetter = tokenGetter;
    }

    /**
     * The fixed string is the channel id for the wrapper's own base builder, and the wrapper's
     * build() returns the wrapped builder's notification.
     */
    @Override
    public synchronized void show(NotificationCompat.Builder builder, boolean showWhen) {
        // Wrap the builder so the media style is attached to this session's token.
        wrapped.show(new NotificationCompatBuilderWrapper(context,
                        "react-native-music-control",
                        builder,
                        tokenGetter),
                showWhen);
    }

    @Override
    public void hide() {
        wrapped.hide();
    }

    @Override
    public synchronized void setCustomNotificationIcon(String icon) {
        wrapped.setCustomNotificationIcon(icon);
    }

    @Override
    public synchronized void updateActions(long controls, Map<String, Integer> resId ) {
        wrapped.updateActions(controls, resId);
    }
}
