package com.velvolor.game.ui;

/**
 * An actor on the stage root that lays itself out again when the app is resized, instead of
 * being recentred (AbstractApp.resize).
 */
public interface AppResizeAware {
    void resize(boolean orientationChanged);
}
