package com.calmevex.react;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Supplies the media session token that the notification's MediaStyle is bound to.
 */
public interface TokenGetter {
    /**
     * MusicControlTest expects this token in the notification's EXTRA_MEDIA_SESSION extra.
     */
    MediaSessionCompat.Token getToken();
}
