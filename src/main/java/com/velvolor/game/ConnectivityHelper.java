package com.velvolor.game;

/**
 * The platform's network state and settings, used before logging in and by the network dialog.
 */
public interface ConnectivityHelper {
    boolean isNetworkConnected();

    void turnOnWifi();

    void openNetworkSetting();
}
