/*
 * Loads, caches and plays game sound effects by name, preferring a locally stored copy over the
 * packaged asset, and only plays while sound is enabled. The enabled flag comes from the "setting"
 * preferences at construction and is written back by setEnabled when it changes. getSound is the
 * only loading path: preload and playSound both go through it. The cache map is locked on itself,
 * so concurrent callers load each name once. dispose releases every cached Sound.
 */
package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.util.Crypto;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoundManager implements Disposable {
    /**
     * Defaults to on, and stays on when the preferences hold no "soundEnabled" entry.
     */
    private boolean enabled = true;
    /**
     * Keys are bare sound names without folder or extension. Insertion order is kept, so dispose
     * walks sounds in load order.
     */
    private final Map<String, Sound> sounds = new LinkedHashMap<>();

    public SoundManager() {
        Preferences pref = Gdx.app.getPreferences("setting");
        if (pref.contains("soundEnabled")) {
            enabled = pref.getBoolean("soundEnabled");
        }
    }

    /**
     * Fills the cache up front so that later playSound calls for these names find a ready Sound
     * instead of opening the file at play time.
     */
    public void preload() {
        getSound("beep");
        getSound("card_drop");
        getSound("card_open");
        getSound("card_take");
        getSound("chip_take");
        getSound("chip_throw");
        getSound("clock_hurry");
        getSound("clock_tick");
        getSound("completed");
        getSound("dice_open");
        getSound("dice_shake");
        getSound("door_close");
        getSound("draw");
        getSound("eat_lost");
        getSound("eat_win");
        getSound("lost");
        getSound("mini_poker_jackpot");
        getSound("mini_poker_reel@1");
        getSound("mini_poker_reel@2");
        getSound("mini_poker_reel@3");
        getSound("mini_poker_reel@4");
        getSound("mini_poker_reel@5");
        getSound("ready");
        getSound("slot_win");
        getSound("spinning");
        getSound("start_match");
        getSound("step");
        getSound("talk");
        getSound("throw_item_01");
        getSound("throw_item_02");
        getSound("throw_item_03");
        getSound("throw_item_04");
        getSound("throw_item_05");
        getSound("throw_item_06");
        getSound("update_level");
        getSound("win");
        getSound("chip_moving");
    }

    public void playSound(String soundName) {
        // Returns before getSound, so while disabled a sound that was never requested is not
        // loaded at all.
        if (!enabled) return;
        getSound(soundName).play(1.0f);
    }

    /**
     * The lookup, load and insert share one synchronized block, so two threads asking for the same
     * uncached name cannot both create a Sound for it; e.g. "beep" maps to "sound/beep.mp3".
     */
    public Sound getSound(String soundName) {
        Sound sound;
        synchronized (sounds) {
            sound = sounds.get(soundName);
            if (sound == null) {
                String soundFile = "sound/" + soundName + ".mp3";
                try {
                    Crypto crypto = GU.getCrypto();
                    if (crypto != null) {
                        // A downloaded copy is stored locally under the hashed name of the asset path
                        String localName = crypto.md5(soundFile.replace('\\', '/')) + ".local";
                        // The local copy lives under the "tmp/" folder of local storage and is
                        // used only if that file exists.
                        FileHandle localFile = Gdx.files.local("tmp/" + localName);
                        if (localFile.exists()) {
                            sound = Gdx.audio.newSound(localFile);
                        }
                    }
                } catch (Exception e) {
                }
                if (sound == null) {
                    // If the packaged file cannot be loaded either, newSound throws and nothing is
                    // stored under this name.
                    sound = Gdx.audio.newSound(Gdx.files.internal(soundFile));
                }
                sounds.put(soundName, sound);
            }
        }
        return sound;
    }

    @Override
    public void dispose() {
        // Holding the same lock as getSound keeps new sounds from being added while the cache is
        // being released.
        synchronized (sounds) {
            for (Sound sound : sounds.values()) {
                sound.dispose();
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // No-op when the value is unchanged, which avoids touching preferences.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        Preferences pref = Gdx.app.getPreferences("setting");
        // Writes and flushes only when the stored value is missing or differs from the new one.
        if (!pref.contains("soundEnabled") || this.enabled != pref.getBoolean("soundEnabled")) {
            pref.putBoolean("soundEnabled", this.enabled);
            pref.flush();
        }
    }
}
