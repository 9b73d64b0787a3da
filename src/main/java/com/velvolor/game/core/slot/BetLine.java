package com.velvolor.game.core.slot;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

/**
 * One pay line of a slot panel: its id, the row it takes on each reel (lineIds[reel], 0 = top) and
 * the toggle button beside the machine whose checked state says whether the line is bet on. The
 * choice is kept in the panel's preferences as "line.<id>".
 */
public class BetLine {
    public final int id;
    public final byte[] lineIds;
    public final Button button;

    public BetLine(int id, byte[] lineIds, Button button) {
        this.id = id;
        this.lineIds = lineIds;
        this.button = button;
    }

    public static boolean loadState(SlotPanel slotPanel, int id) {
        return slotPanel.getPreferences().getBoolean("line." + id, true);
    }

    public void saveState(SlotPanel slotPanel) {
        Preferences preferences = slotPanel.getPreferences();
        preferences.putBoolean("line." + id, button.isChecked());
        preferences.flush();
    }
}
