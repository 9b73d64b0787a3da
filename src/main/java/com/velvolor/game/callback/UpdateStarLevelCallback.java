package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.util.StringUtil;

/**
 * Tells the player that their star level changed, with the level up sound when it rose.
 */
public class UpdateStarLevelCallback implements Callback {
    private final int previousLevel;
    private final int level;
    private final String levelName;

    public UpdateStarLevelCallback(int previousLevel, int level, String levelName) {
        this.previousLevel = previousLevel;
        this.level = level;
        this.levelName = levelName;
    }

    @Override
    public void call() throws Exception {
        boolean up = level > previousLevel;
        if (up) GU.playSound("update_level");
        GU.alert(StringUtil.replaceAll(GU.getString(up ? "UPDATE_STAR_LEVEL.UP" : "UPDATE_STAR_LEVEL.DOWN"), "$levelName$", levelName), 0);
    }
}
