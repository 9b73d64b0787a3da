package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Disposable;

/**
 * Plays one background music at a time, looping, from music/&lt;name&gt;.mp3. The on/off choice
 * is kept in the "setting" preferences as musicEnabled, as SoundManager keeps soundEnabled.
 */
public class MusicManager implements Disposable {
    private boolean enabled = true;
    private String activeMusicName;
    private Music music;

    public MusicManager() {
        Preferences pref = Gdx.app.getPreferences("setting");
        if (pref.contains("musicEnabled")) {
            enabled = pref.getBoolean("musicEnabled");
        }
    }

    /**
     * Makes name the music to play, and plays it while music is enabled. The name already active
     * keeps playing without a restart; null or "" stops the music.
     */
    public void setActiveMusicName(String name) {
        if (name != null && name.equals(activeMusicName)) return;
        activeMusicName = name;
        stop();
        if (enabled) start();
    }

    private void start() {
        if (activeMusicName == null || activeMusicName.isEmpty()) return;
        music = Gdx.audio.newMusic(Gdx.files.internal("music/" + activeMusicName + ".mp3"));
        music.setLooping(true);
        music.play();
    }

    private void stop() {
        if (music != null) {
            music.dispose();
            music = null;
        }
    }

    @Override
    public void dispose() {
        stop();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning music off stops it; turning it on starts the active music.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) start(); else stop();
        Preferences pref = Gdx.app.getPreferences("setting");
        if (!pref.contains("musicEnabled") || this.enabled != pref.getBoolean("musicEnabled")) {
            pref.putBoolean("musicEnabled", this.enabled);
            pref.flush();
        }
    }
}
