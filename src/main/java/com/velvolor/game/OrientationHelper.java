package com.velvolor.game;

/**
 * Asks the platform for a screen orientation (2 is landscape).
 */
public interface OrientationHelper {
    void setOrientation(int orientation);
}
