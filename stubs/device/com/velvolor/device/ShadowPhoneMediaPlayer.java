package com.velvolor.device;

import android.media.MediaPlayer;
import android.os.Handler;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Device stand-in: the phone's media player, Robolectric's on the phone's clock, with one mend. When a
 * looping player wraps, Robolectric's schedules the next pass twice (on restarting, and again after
 * the wrap's event has run), so a looping music's pending playback events double every pass. Here a
 * player's event, posted again, replaces the one still pending.
 */
@Implements(MediaPlayer.class)
public class ShadowPhoneMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void postEventDelayed(MediaEvent e, long delay) {
        Handler handler = ReflectionHelpers.getField(this, "handler");
        handler.removeMessages(MEDIA_EVENT, e);
        super.postEventDelayed(e, delay);
    }
}
